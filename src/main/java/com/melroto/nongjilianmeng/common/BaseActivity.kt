/*
 * Base class for portrait screens. The setContentView override fixes the orientation, styles the
 * status bar and registers the activity in ActivityStack. It then picks themeKey from hasNoMS001,
 * passes it to TokenStore, and runs initData, initView and initListener in that order. onDestroy
 * unregisters the activity from three registries and disposes collected subscriptions. onRestart
 * reloads the saved token, reattaches ApiClient and runs initListener again.
 */
package com.melroto.nongjilianmeng.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.ActivityCollector
import com.melroto.nongjilianmeng.util.ActivityRegistry
import com.melroto.nongjilianmeng.util.ui.ActivityStack
import com.melroto.nongjilianmeng.util.ui.StatusBarHelper
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Subclasses add their Rx subscriptions here; onDestroy disposes each one and then empties the
     * list.
     */
    val disposables = ArrayList<Disposable>()

    var themeKey: String = "F660EEE22B7C49FC96B43CD37563D20B"

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBar(this, true, R.color.second_black)
        ActivityStack.addActivity(this)
        themeKey = if (hasNoMS001) "F660EEE22B7C49FC96B43CD37563D20B" else "4F696AC5CE134ABBAA98C678932F8B87"
        TokenStore.setThemeKey(themeKey)
        // The hooks run only after super.setContentView, so they can find the inflated views.
        initData()
        initView()
        initListener()
    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeActivity(this)
        ActivityCollector.removeActivity(this)
        ActivityRegistry.removeActivity(this)
        if (!disposables.isEmpty()) {
            disposables.forEach { disposable -> disposable.dispose() }
            disposables.clear()
        }
    }

    override fun onRestart() {
        super.onRestart()
        val token = getSharedPreferences("application", Context.MODE_PRIVATE)
            .getString("token", "")
        TokenStore.setToken(token)
        ApiClient.getInstance().attach(this)

        // initListener runs again on every restart, so any listener set there is set again.
        initListener()
        themeKey = if (hasNoMS001) "F660EEE22B7C49FC96B43CD37563D20B" else "4F696AC5CE134ABBAA98C678932F8B87"
    }

    override fun onStart() {
        super.onStart()
    }

    open fun initListener() {

    }

    open fun initData() {}

    abstract fun initView()
}
