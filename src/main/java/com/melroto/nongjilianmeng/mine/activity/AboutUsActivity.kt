/*
 * Shows the about-us screen. initView wires up the back button and title, then loadAboutUsInfo
 * posts an empty form to the Sys/AboutUs endpoint while a loading dialog is shown. A response with
 * code 0 fills the remark, phone and email views from the first list entry, along with the
 * installed app version; any other code shows the server's message as a toast. Tapping the phone
 * number first checks the CALL_PHONE permission and then opens the dialer. Tapping the statement
 * link opens WebViewActivity, passing this activity's name as its type.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showLongToast
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.farm.activity.WebViewActivity
import com.melroto.nongjilianmeng.model.AboutUsBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

/**
 * @功能 : 关于我们
 */
class AboutUsActivity : BaseActivity() {


    @SuppressLint("MissingPermission")
    private fun dialPhone(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call; for example, 12345 becomes tel:12345.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    private fun requestCallPhonePermission(phone: String) {
        // Below API 23 there is no runtime prompt, so the dialer opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(this)
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe { result ->
                        if (result) {
                            dialPhone(phone)
                        } else {
                            // A denial only shows a toast; no retry or settings link is offered.
                            showLongToast("请授予拨打电话权限")
                        }
                    }
        } else {
            dialPhone(phone)
        }
    }

    /**
     * 从网络获取信息
     */
    private fun loadAboutUsInfo() {
        val dialog: AlertDialog = showLoadingDialog()
        // The parameter map is empty, so the request carries only the controller and action names.
        ApiClient.getInstance().postForm("Sys", "AboutUs", HashMap())
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<List<AboutUsBean>>>(this, dialog) {
            override fun onSubscribed(d: Disposable) {
                // The subscription is kept in disposables together with the activity's other
                // subscriptions.
                disposables.add(d)
            }

            override fun onSuccess(bean: BaseResultBean<List<AboutUsBean>>) {
                if (bean.code == 0) {
                    // The response carries a list, and only its first entry is displayed.
                    showAboutUsInfo(bean.data.first())
                } else {
                    this@AboutUsActivity.showShortToast(bean.message)
                }
            }

            override fun onFailure(msg: String) {
                // Failures are only logged, so the views keep the text from the layout.
                LogUtil.loge(msg)
            }
        })
    }

    private fun showAboutUsInfo(info:AboutUsBean) {
        val tvAbout = findViewById<TextView>(R.id.tv_about_us_Remark)
        tvAbout.text=info.Remark

        val tvVersion = findViewById<TextView>(R.id.tv_about_us_version)
        // The version comes from the installed package, not from the server response.
        tvVersion.text=version

        val tvPhone = findViewById<TextView>(R.id.tv_about_us_phone)
        tvPhone.text=info.Telphone

        val tvMail = findViewById<TextView>(R.id.tv_about_us_E_Mail)
        tvMail.text=info.E_Mail

        val tvCall=findViewById<TextView>(R.id.tv_about_us_phone)
        tvCall.setOnClickListener {
            // The tap asks for the call permission only when the number is not an empty string.
            if (info.Telphone!=""){
                requestCallPhonePermission(info.Telphone!!)
            }
        }
        val tvPrivacyStatement=findViewById<TextView>(R.id.tv_about_us_bqsm)
        tvPrivacyStatement.setOnClickListener {
            val intent= Intent(this,WebViewActivity::class.java)
            // WebViewActivity receives "AboutUsActivity" as its type extra and decides from that
            // which page to load.
            intent.putExtra("type","AboutUsActivity")
            startActivity(intent)
        }
    }

    /**
     * Lazy, so the package manager lookup runs only once, the first time the version is shown.
     */
    private val version: String by lazy {
        getAppVersionName()
    }

    private fun getAppVersionName():String {
        val packageInfo=packageManager.getPackageInfo(packageName,0)
        return  packageInfo.versionName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
    }

    override fun initView() {
        val back=findViewById<ImageView>(R.id.img_head_left)
        back.setOnClickListener {
            finish()
        }
        val title=findViewById<TextView>(R.id.tv_head_title)
        title.text="关于我们"
        // Loading starts after the header is wired up, so a slow response does not hold back the
        // back button.
        loadAboutUsInfo()
    }
}
