/*
 * Builds one Retrofit service against serverUrl and exposes four request styles (JSON body, form
 * fields, query parameters, multipart parts), all addressed as baseUrl + classUrl + "/" + method
 * and all emitting the raw JsonElement. Turning that JSON into a typed result is left to
 * ResultObserver, and choosing threads is left to LoadingTransformer, because the returned
 * Observables carry no scheduler. getInstance hands out one shared client and rebuilds it whenever
 * serverUrl no longer matches the client's baseUrl, so changing the nongji.server property
 * redirects later calls.
 */
package com.melroto.nongjilianmeng.util.net

import android.content.Context
import com.google.gson.JsonElement
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * 描述：网络请求，地址为 <baseUrl><模块>/<方法>；返回的JSON由ResultObserver按自己的类型解析
 */
class ApiClient private constructor(val baseUrl: String) {

    private interface Service {
        @POST("{classUrl}/{method}")
        fun request(@Path("classUrl") classUrl: String, @Path("method") method: String, @Body jsonBody: Any): Observable<JsonElement>

        @FormUrlEncoded
        @POST("{classUrl}/{method}")
        fun postForm(@Path("classUrl") classUrl: String, @Path("method") method: String, @FieldMap fields: Map<String, String>): Observable<JsonElement>

        @GET("{classUrl}/{method}")
        fun get(@Path("classUrl") classUrl: String, @Path("method") method: String, @QueryMap query: Map<String, String>): Observable<JsonElement>

        @Multipart
        @POST("{classUrl}/{method}")
        fun upload(@Path("classUrl") classUrl: String, @Path("method") method: String, @Part parts: List<MultipartBody.Part>): Observable<JsonElement>
    }

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Service::class.java)

    // The context of the screen that makes the next requests.
    private var context: Context? = null

    fun attach(context: Context?) {
        this.context = context
    }

    /** JSON请求体 */
    fun request(classUrl: String, method: String, jsonBody: BaseRequestBean<*>) = service.request(classUrl, method, jsonBody)

    /** 表单 */
    fun postForm(classUrl: String, method: String, fields: Map<String, String>) = service.postForm(classUrl, method, fields)

    /** GET查询参数 */
    fun get(classUrl: String, method: String, query: Map<String, String>) = service.get(classUrl, method, query)

    /** 上传文件 */
    fun upload(classUrl: String, method: String, parts: List<MultipartBody.Part>) = service.upload(classUrl, method, parts)

    companion object {
        /**
         * The server address: the system property nongji.server, else port 8080 on this machine.
         * The image host (ImageLoader) is its upload/ folder.
         */
        val serverUrl: String
            get() = System.getProperty("nongji.server", "http://127.0.0.1:8080/")

        private var client: ApiClient? = null

        fun getInstance(): ApiClient {
            // If client is null, client?.baseUrl is null and never equals serverUrl, so a client
            // is always created here. With the property unset, the first call builds a client for
            // port 8080 on this machine. Setting the property to another address makes the next
            // call build a fresh client, whose context starts as null.
            if (client?.baseUrl != serverUrl) client = ApiClient(serverUrl)
            // The line above leaves client non-null in every case, so the !! cannot throw.
            return client!!
        }
    }
}
