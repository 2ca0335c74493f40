package com.melroto.nongjilianmeng

import android.content.DialogInterface

/**
 * 对话框按钮的空点击事件
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked (ex.
     * [DialogInterface.BUTTON_POSITIVE]) or the position
     * of the item clicked
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
