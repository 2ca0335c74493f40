/*
 * Wraps a request Observable so the work runs on io, results arrive on the main thread, and the
 * given loading dialog is shown as soon as the chain is subscribed.
 */
package com.melroto.nongjilianmeng.util.net

import android.support.v7.app.AlertDialog
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：请求在io线程执行，结果回到主线程；订阅时显示加载框（由ResultObserver关闭）
 */
object LoadingTransformer {
    /**
     * doOnSubscribe sits below subscribeOn, so dialog.show() runs on the thread that calls
     * subscribe, which must therefore be the main thread.
     */
    fun <T> create(dialog: AlertDialog): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialog.show() }
    }
}
