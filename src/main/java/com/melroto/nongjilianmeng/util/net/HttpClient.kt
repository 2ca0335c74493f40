/*
 * Fetches the order QR code image as a raw ResponseBody from Order/OrderQrCode on the same server
 * as ApiClient. It subscribes on the io scheduler and delivers on the main thread, ready for a
 * ResponseCallback.
 */
package com.melroto.nongjilianmeng.util.net

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * 描述：返回非JSON内容的请求（如订单二维码图片），地址同ApiClient；结果回到主线程
 */
object HttpClient {

    private interface Service {
        @Streaming
        @GET("Order/OrderQrCode")
        fun orderQrCode(@QueryMap fields: Map<String, String>): Observable<ResponseBody>
    }

    /**
     * 订单二维码图片：content为二维码内容（店铺编号-订单编号），其余三项按原样一并送给服务器
     */
    fun download(content: String, logo: String, size: String, encrypt: String): Observable<ResponseBody> {
        // Built on every call and without a converter, which a ResponseBody result does not need;
        // it reads ApiClient.serverUrl each time, so a changed nongji.server applies at once.
        val service = Retrofit.Builder()
            .baseUrl(ApiClient.serverUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Service::class.java)
        // All four values go out as query parameters of the GET.
        return service.orderQrCode(mapOf("content" to content, "logo" to logo, "size" to size, "encrypt" to encrypt))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
