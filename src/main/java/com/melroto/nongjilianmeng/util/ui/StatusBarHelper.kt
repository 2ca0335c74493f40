/*
 * Colours the status bar and chooses light or dark status bar icons, depending on the API level.
 */
package com.melroto.nongjilianmeng.util.ui

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

/**
 * 描述：状态栏着色
 */
object StatusBarHelper {

    /**
     * 状态栏设为[colorRes]的颜色（5.0起）。
     * @param lightIcons true：图标文字为白色（深色状态栏）；false：图标文字为深色（6.0起）
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setStatusBar(activity: Activity, lightIcons: Boolean, @ColorRes colorRes: Int) {
        // Before API 21 the window cannot colour its status bar, so nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Together with clearing the translucent flag above, this is required for statusBarColor
        // to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        // The light status bar flag exists only from API 23; on 21 and 22 the icons stay light
        // whatever lightIcons says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (lightIcons) {
                // Clears only that bit and keeps the other system UI flags. Light icons mean the
                // flag, which requests dark icons, must be off.
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
