/*
 * Init callback for the X5 web core. It logs only whether view initialization succeeded and
 * ignores core completion.
 */
package com.melroto.nongjilianmeng.home.activity

import com.melroto.nongjilianmeng.util.LogUtil
import com.tencent.smtt.sdk.QbSdk

class X5InitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {

    }

    override fun onViewInitFinished(success: Boolean) {
        LogUtil.log("腾讯 X 5 初始化:$success")
        //x5内核初始化完成的回调，为true表示x5内核加载成功
    }
}
