/*
 * Receives the JsonElement emitted by an ApiClient call, converts it with Gson into the type
 * argument the subclass declares, and passes it to onSuccess. Parse errors and transport errors
 * both become onFailure strings. Every path dismisses the loading dialog that LoadingTransformer
 * showed.
 */
package com.melroto.nongjilianmeng.util.net

import android.content.Context
import android.support.v7.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.lang.reflect.ParameterizedType

/**
 * 描述：请求结果，按子类给出的类型T解析；成功与否都关闭加载框。
 * 是否业务成功（code）由调用方判断。
 */
abstract class ResultObserver<T>(context: Context, private val dialog: AlertDialog) : Observer<JsonElement> {

    abstract fun onSubscribed(d: Disposable)

    abstract fun onSuccess(result: T)

    abstract fun onFailure(message: String)

    override fun onSubscribe(d: Disposable) {
        onSubscribed(d)
    }

    override fun onNext(t: JsonElement) {
        dialog.dismiss()
        // Reads T from the generic superclass of the concrete subclass, so the subclass must
        // extend ResultObserver directly with a concrete type argument. For example, object :
        // ResultObserver<BaseResultBean<MemberInfoBean>> yields that full parameterized type for
        // Gson.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val result: T = try {
            Gson().fromJson(t, type)
        } catch (e: RuntimeException) {
            onFailure("数据解析错误")
            return
        }
        onSuccess(result)
    }

    override fun onError(e: Throwable) {
        dialog.dismiss()
        // Connection refusals and timeouts are IOExceptions and get the fixed network message.
        // Other errors, such as Retrofit's HttpException for a non-2xx status, pass on their
        // message, or toString() when the message is null.
        onFailure(if (e is IOException) "网络连接错误，请稍后再试" else e.message ?: e.toString())
    }

    override fun onComplete() {
        dialog.dismiss()
    }
}
