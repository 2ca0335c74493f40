/*
 * No-op click handler for the cancel button of the logout dialog.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.DialogInterface

internal object LogoutCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
