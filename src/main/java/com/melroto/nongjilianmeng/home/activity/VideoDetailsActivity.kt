/*
 * Shows one course: it reads the course id and title from the launching Intent, requests the
 * course detail from the server, then shows the description in a WebView and plays the first
 * source in the video player. initData must set sysId and title before initView puts the title in
 * the header and sends the request. The success path runs showCourse, which calls loadDescription
 * and then playVideo. The player is paused, resumed and released along with the activity, and it
 * gets the back key first.
 */
package com.melroto.nongjilianmeng.home.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dueeeke.videocontroller.StandardVideoController
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.CourseDetailBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_video_details.*

class VideoDetailsActivity : BaseActivity() {
    // Course id taken from the Intent extra "sysid" and sent as para1 of the CourseDetail request.
    private var sysId = ""
    private var title = ""
    // Sets up the WebView and shows the description msg in it; WebClient keeps link navigation
    // inside this WebView.
    private fun loadDescription(msg: String) {
        val settings = web_video_details.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, an HTTPS page may load some HTTP content in the WebView's
            // compatibility mode.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        web_video_details.webViewClient = WebClient()
        web_video_details.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Returning true consumes every touch event, so the WebView does not react to touch
        // gestures such as scrolling or pinch zoom.
        web_video_details.setOnTouchListener { v, event ->
            true
        }
        // Html.fromHtml parses msg, with the legacy-mode overload from API 24 and the older
        // overload below that; only spanned.toString(), the text content of msg, is loaded into
        // the WebView.
        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(msg)
        }
        web_video_details.loadDataWithBaseURL(null, spanned.toString(), "text/html", "utf-8", null)
        web_video_details.settings.javaScriptEnabled = true
        web_video_details.webChromeClient = WebChromeClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_details)
    }

    override fun initData() {
        super.initData()
        // getStringExtra returns null for a missing extra, and assigning that to these non-null
        // String fields throws at runtime.
        sysId = intent.getStringExtra("sysid")
        title = intent.getStringExtra("title")
        val url: String = intent.getStringExtra("url")
    }

    // Sends a signed Course/CourseDetail request with para1 = sysId and para2 = MS001; the loading
    // dialog is passed to both LoadingTransformer and ResultObserver.
    private fun requestCourseDetail() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = sysId
        baseData.para2 = MS001
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Course", "CourseDetail", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<java.util.ArrayList<CourseDetailBean>>>(this@VideoDetailsActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }

                override fun onSuccess(result: BaseResultBean<java.util.ArrayList<CourseDetailBean>>) {
                    LogUtil.log(result.toString())
                    // Code 0 means success, and any other code only shows the server message; on
                    // success only the first course is shown, and an empty list makes first()
                    // throw NoSuchElementException.
                    if (result.code == 0) {
                        val data = result.data
                        showCourse(data.first())
                    } else {
                        showShortToast(result.message)
                    }
                }
            })
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = title
        requestCourseDetail()
    }

    override fun onBackPressed() {
        // The player handles the back press first; the activity handles it only when the player
        // returns false.
        if (!player_video_details.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player_video_details.release()
    }

    override fun onPause() {
        super.onPause()
        player_video_details.pause()
    }

    override fun onResume() {
        super.onResume()
        player_video_details.resume()
    }

    // listCourseSrc is asserted non-null and only its first source is played, so a null or empty
    // list throws.
    private fun showCourse(data: CourseDetailBean) {
        loadDescription(data.msg)
        val list = data.listCourseSrc
        playVideo(list!!.first())
    }

    // Sets the source URL, attaches a StandardVideoController titled with the source's title, then
    // starts playback, in that order.
    private fun playVideo(courseSrc: CourseDetailBean.CourseSrc) {
        player_video_details.setUrl(courseSrc.src) // 设置视频地址
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent(courseSrc.title, false) // 设置标题
        player_video_details.setVideoController(controller)
        player_video_details.start()
    }

    // Calling loadUrl and returning true keeps every link navigation inside this WebView instead
    // of handing it to another app; view is asserted non-null.
    private class WebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view!!.loadUrl(url)
            return true
        }
    }
}
