/*
 * Builds a dialog that spans the full screen width, takes the height of its content and sits at
 * the bottom, with the decor padding removed so the content reaches the edges.
 */
package com.melroto.addressselector

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager

class BottomDialog(context: Context) : Dialog(context, R.style.bottom_dialog) {
    init {
        setupWindow(context)
    }

    private fun setupWindow(context: Context) {
        val window = window
        val lp = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        //通过上面的设置来保证高度的显示
        window.attributes = lp
        //显示在底部
        window.setGravity(Gravity.BOTTOM)
    }
}
