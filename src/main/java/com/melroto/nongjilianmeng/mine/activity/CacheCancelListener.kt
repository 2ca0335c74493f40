/*
 * No-op click handler for the cancel button of the cache-clearing dialog.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.DialogInterface

internal object CacheCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
