/*
 * Shows a page in a WebView chosen by the type extra. "YouXueTang" fetches a course's HTML through
 * Course/CourseDetail, using the sysid extra, and shows the title extra. "AboutUsActivity" loads
 * the privacy page from the server's upload/html folder. type must be set by initData before
 * initView branches on it; any other type leaves the title and the WebView untouched.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.os.Bundle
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
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * 网页：extra type names the page. "YouXueTang": a course (extras title, sysid), its CourseDetail
 * text; "AboutUsActivity": the copyright and privacy statement on the image host.
 */
class WebViewActivity : BaseActivity() {
    // The fields default to "", so a missing extra never yields null.
    private var type = ""
    private var pageTitle = ""
    private var sysId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
    }

    override fun initData() {
        type = intent.getStringExtra("type") ?: ""
        pageTitle = intent.getStringExtra("title") ?: ""
        sysId = intent.getStringExtra("sysid") ?: ""
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        when (type) {
            "YouXueTang" -> {
                tv_head_title.text = pageTitle
                loadCourse()
            }
            "AboutUsActivity" -> {
                tv_head_title.text = "版权/隐私声明"
                // serverUrl is joined directly to the path, so it must end with "/" for this URL
                // to resolve.
                webV_web_view.loadUrl("${ApiClient.serverUrl}upload/html/privacy.html")
            }
        }
    }

    private fun loadCourse() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        // This request sends the course id as para1 and the member number as para2, the reverse of
        // the other screens' order.
        baseData.para1 = sysId
        baseData.para2 = MS001
        baseBean.basedata = baseData
        baseBean.signRequest()
        ApiClient.getInstance().request("Course", "CourseDetail", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<CourseDetailBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<ArrayList<CourseDetailBean>>) {
                    // Only the first CourseDetailBean's msg is shown, as UTF-8 HTML with no
                    // history URL.
                    if (result.code == 0) {
                        // Relative links in the text resolve on the image host.
                        webV_web_view.loadDataWithBaseURL("${ApiClient.serverUrl}upload/", result.data.first().msg, "text/html", "utf-8", null)
                    } else {
                        showShortToast(result.message)
                    }
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }
            })
    }
}
