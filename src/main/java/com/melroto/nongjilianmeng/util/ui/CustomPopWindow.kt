/*
 * Wraps a focusable PopupWindow built by PopupWindowBuilder. The builder collects a content view
 * and a size, and create() produces the window with a transparent background so that taps outside
 * it and the back key close it. showAsDropDown and dismiss only delegate to that window. Each
 * create() call makes a new window, so one builder can produce several independent popups.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 描述：下拉弹窗，由PopupWindowBuilder创建；点击窗外或返回键关闭
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    /** 显示在anchor正下方 */
    fun showAsDropDown(anchor: View) {
        // Uses PopupWindow's default placement: the popup's top-left corner at the anchor's
        // bottom-left corner.
        popupWindow.showAsDropDown(anchor)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var contentView: View? = null
        /**
         * Both sizes default to WRAP_CONTENT, so the popup measures its content unless setSize
         * changes them.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setView(view: View): PopupWindowBuilder {
            contentView = view
            return this
        }

        /** 宽高，px或ViewGroup.LayoutParams.MATCH_PARENT/WRAP_CONTENT */
        fun setSize(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun create(): CustomPopWindow {
            // Without setView an empty View is used. The last argument makes the window focusable,
            // which lets it receive the back key.
            val popupWindow = PopupWindow(contentView ?: View(context), width, height, true)
            // A background is needed for outside touches to dismiss the window.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Together with the background set above, a touch outside the window dismisses it.
            popupWindow.isOutsideTouchable = true
            return CustomPopWindow(popupWindow)
        }
    }
}
