/*
 * Writes debug and error logs under one tag; a null message is logged as the text "null".
 */
package com.melroto.nongjilianmeng.util

import android.util.Log

/**
 * 描述：日志输出，统一使用一个TAG
 */
object LogUtil {
    private const val TAG = "nongjilianmeng"

    /** 调试日志 */
    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    /** 错误日志 */
    @JvmStatic
    fun loge(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
