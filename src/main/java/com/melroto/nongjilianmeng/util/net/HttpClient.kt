package com.melroto.nongjilianmeng.util.net

import com.melroto.nongjilianmeng.model.AboutUsBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：不经调用方组装请求的接口
 */
object HttpClient {
    /** 关于我们：Sys/AboutUs，无参数；结果交给observer */
    fun getAboutUs(observer: ResultObserver<BaseResultBean<List<AboutUsBean>>>) {
        ApiClient.getInstance().postForm("Sys", "AboutUs", HashMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
