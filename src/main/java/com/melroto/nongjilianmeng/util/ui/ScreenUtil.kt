/*
 * Returns the display width in pixels, read from the display metrics of the context's resources.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context

/**
 * 描述：屏幕尺寸
 */
object ScreenUtil {

    /** 屏幕宽度，单位px */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
