/*
 * Shared dialog button listener whose click does nothing, changing no state.
 */
package com.melroto.nongjilianmeng.cart

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
