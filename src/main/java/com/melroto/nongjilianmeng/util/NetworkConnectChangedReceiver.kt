/*
 * Turns connectivity broadcasts into callbacks, reporting only changes in the connected state. The
 * first broadcast always fires a callback, because lastConnected starts as null.
 */
package com.melroto.nongjilianmeng.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * 描述：网络状态监听，联网时回调requestLocationPermission()，断网时回调showNetworkErrorDialog()
 */
class NetworkConnectChangedReceiver : BroadcastReceiver() {

    /**
     * Null until setCallback; broadcasts before then still update lastConnected, so that state is
     * not reported later.
     */
    private var callback: Callback? = null

    /**
     * 上次回调时的联网状态；几个广播（连接、WiFi开关、WiFi连接）常一起到达，状态不变时不重复回调
     */
    private var lastConnected: Boolean? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val connected = manager.activeNetworkInfo?.isConnected == true
        // For connected, connected, disconnected, callbacks fire for the first and third
        // broadcasts only.
        if (connected == lastConnected) return
        lastConnected = connected
        if (connected) {
            callback?.requestLocationPermission()
        } else {
            callback?.showNetworkErrorDialog()
        }
    }
}
