/*
 * Ignores the click, so the dialog button only closes it.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
