/*
 * Base class for portrait screens with a differently styled status bar. The setContentView
 * override fixes the orientation, styles the status bar, registers the activity in ActivityStack,
 * then runs initBefore, initViews and initAfter in that order. onDestroy unregisters the activity
 * and disposes any collected subscriptions. onRestart reloads the saved token, reattaches
 * ApiClient and runs initAfter again.
 */
package com.melroto.nongjilianmeng.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.ui.ActivityStack
import com.melroto.nongjilianmeng.util.ui.StatusBarHelper
import io.reactivex.disposables.Disposable

abstract class BaseRedActivity : AppCompatActivity() {
    private val disposables = ArrayList<Disposable>()

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBar(this, false, R.color.colorPrimary)
        ActivityStack.addActivity(this)
        initBefore()
        // The hooks run only after super.setContentView, so they can reach the inflated views.
        initViews()
        initAfter()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeActivity(this)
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

        // initAfter runs on the first layout and on every restart, so its work repeats each time
        // the activity comes back.
        initAfter()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Called after initViews and again when the activity is restarted
     */
    open fun initAfter() {

    }

    /**
     * Called before initViews
     */
    open fun initBefore() {

    }

    abstract fun initViews()
}
