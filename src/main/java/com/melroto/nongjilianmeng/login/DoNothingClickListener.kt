/*
 * Shared dialog button listener that ignores every click, so the button only closes the dialog it
 * belongs to.
 */
package com.melroto.nongjilianmeng.login

import android.content.DialogInterface

object DoNothingClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
