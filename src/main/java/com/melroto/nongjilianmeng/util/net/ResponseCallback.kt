/*
 * Adapts an RxJava Observer to four callbacks, so that onFinish runs exactly once after either an
 * error or normal completion.
 */
package com.melroto.nongjilianmeng.util.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 描述：HttpClient下载等非JSON请求的回调；失败时给出错误信息，结束时回调onFinish
 */
abstract class ResponseCallback<T> : Observer<T> {

    abstract fun onSubscribed(d: Disposable)

    abstract fun onSuccess(t: T?)

    abstract fun onFailure(errorMsg: String?)

    abstract fun onFinish()

    override fun onSubscribe(d: Disposable) {
        onSubscribed(d)
    }

    /**
     * Each emitted item goes to onSuccess; an HttpClient download emits a single body.
     */
    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        // The message can be null, for example for an exception created without a message;
        // onFinish still follows.
        onFailure(e.message)
        onFinish()
    }

    override fun onComplete() {
        onFinish()
    }
}
