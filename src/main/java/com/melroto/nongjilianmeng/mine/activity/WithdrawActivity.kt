/*
 * Lets a member request a cash withdrawal. Setting up the view fetches the member record and the
 * withdrawal rule text as two separate requests: the rule HTML is shown in a WebView, and the
 * member record's arrival wires the input handlers. The payout method comes either from the first
 * non-empty account field on the first load, or from the account picker result that reaches
 * onActivityResult with request code 9. The submit button validates amount, balance, code and
 * method before submitWithdraw posts a signed request. Each request adds its Disposable to the
 * inherited disposables, and a successful SMS request starts a countdown that onDestroy cancels.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.Keep
import android.text.Html
import android.text.Spanned
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.LicenseDataBean
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.PriceInputFilter
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : BaseActivity() {
    // Created only after a successful SMS request and replaced on each later one; kept so
    // onDestroy can cancel a countdown that is still running.
    private var timer: CountDownTimer? = null

    // Stays empty until a method is picked, and the submit button refuses to send while it is
    // empty; showMemberInfo sets it on first load and onActivityResult sets it from the picker.
    private var withdrawType = ""//提现方式 2：微信 3：支付宝 4：银行卡
    // The default-method block in showMemberInfo runs only while this is true; onRestart clears it
    // so that later member reloads do not overwrite a method the user chose in the picker.
    private var isFirstLoad = true
    // Sends the given number to the SendMobileCode form endpoint; only a result code of 0 starts
    // the resend countdown, and any other code shows the server message and leaves the button as
    // it was.
    private fun requestSmsCode(phone: String) {
        val dialog = showLoadingDialog()
        val params = hashMapOf<String, String>()
        params["mobile"] = phone//手机号
        params["sendcodetype"] = "6"//固定传6获取验证码
        params["roletype"] = "77"//角色类型Usertype/用户标识
        params["codelenth"] = "4"//默认四位验证码
        params["savedata"] = "true"//是否备份保存验证码
        ApiClient.getInstance()
            .postForm("Sys", "SendMobileCode", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<String>>(this@WithdrawActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        // Runs for 60 000 ms with a tick every 1 000 ms; the label shows whole
                        // seconds by integer division, so 42 700 ms left reads "已发送(42)". onFinish
                        // re-enables the button for another request.
                        timer = object : CountDownTimer(60 * 1000, 1000) {
                            override fun onFinish() {
                                tv_withdraw_code.isEnabled = true
                                tv_withdraw_code.text = "重新获取验证码"
                            }

                            @SuppressLint("SetTextI18n")
                            override fun onTick(millisUntilFinished: Long) {
                                tv_withdraw_code.isEnabled = false
                                tv_withdraw_code.text = "已发送(" + millisUntilFinished / 1000 + ")"
                            }
                        }
                        timer?.start()
                        showShortToast("短信已发送，请注意查收")
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    // Called only from the submit button after its checks pass; it wraps an ApplyWithdrawal as the
    // request's dataList, signs the request and posts it to CreateWithdrawData.
    private fun submitWithdraw() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<ApplyWithdrawal>()
        val withdrawal = ApplyWithdrawal()
        withdrawal.roletype = "M"//用户类型
        withdrawal.rolevalue = MS001//会员编号
        withdrawal.reqtype = withdrawType//提现方式 2：微信 3：支付宝 4：银行卡
        withdrawal.mode = "2"
        withdrawal.amount = edt_withdraw_price.text.toString().toDouble()//提现金额
        withdrawal.paypassword = ""//支付密码。
        withdrawal.code = edt_withdraw_code.text.toString()//短信验证码
        baseBean.dataList = withdrawal
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance()
            .request("Sys", "CreateWithdrawData", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this@WithdrawActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                    LogUtil.log(bean.toString())
                    // A success closes the screen. Any other code keeps the entered amount and
                    // code so the user can retry.
                    if (bean.code == 0) {
                        showShortToast("等待审核中！")
                        finish()
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    // Requests the withdrawal rule text through LicenseData, with the rule key in para1; a code of
    // 0 passes the returned bean to showLicenseData.
    private fun loadWithdrawRule() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = "WithdrawRule"//WithdrawRule  申请提现规则
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance()
            .request("Sys", "LicenseData", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<LicenseDataBean>>(this@WithdrawActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<LicenseDataBean>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        showLicenseData(bean.data)
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    // Fetches the member record keyed by MS001. A code of 0 passes it to showMemberInfo, which
    // rebinds every handler, so each reload (from initView and from each onRestart) refreshes the
    // balance that the handlers read.
    private fun loadMemberInfo() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance()
            .request("Member", "MemberInfo", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this@WithdrawActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        showMemberInfo(bean.data)
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    override fun initData() {
        super.initData()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        img_head_left
            .setOnClickListener {
                finish()
            }
        tv_head_title.text = "提现"
        loadMemberInfo()
        loadWithdrawRule()
        tv_withdraw_all.text = "全部提现"
        tv_withdraw_jilu
            .setOnClickListener {
                val intent = Intent(this@WithdrawActivity, WithdrawalRecordActivity::class.java)
                intent.putExtra("type", "xj")
                startActivity(intent)
            }
    }

    // Handles the account picker result: request code 9 matches the startActivityForResult call in
    // showMemberInfo, and result code 2 is also required. The "name" extra picks the icon and
    // method, so "支付宝" sets withdrawType to "3"; an unlisted name leaves the view and withdrawType
    // unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择提现账户后返回
        if (requestCode == 9 && resultCode == 2) {
            val name = data!!.getStringExtra("name")
            val account = data.getStringExtra("account")
            when (name) {
                "微信" -> {
                    img_withdraw_type.setImageResource(R.drawable.icon_wei_xin_select)
                    tv_withdraw_type.text = name + " "
                    tv_withdraw_name.text = account + " "
                    withdrawType = "2"
                }
                "支付宝" -> {
                    img_withdraw_type.setImageResource(R.drawable.alipay_select)
                    tv_withdraw_type.text = name + " "
                    tv_withdraw_name.text = account + " "
                    withdrawType = "3"
                }
                "银行卡" -> {
                    img_withdraw_type.setImageResource(R.drawable.yinhangka_select_icon)
                    tv_withdraw_type.text = name + " "
                    tv_withdraw_name.text = account + " "
                    withdrawType = "4"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onTick and onFinish from touching tv_withdraw_code after the
        // activity is gone.
        timer?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the member record whenever the activity comes back to the foreground, for
        // example after BindingPhoneActivity, so a newly bound value and the current balance are
        // used.
        loadMemberInfo()
        isFirstLoad = false
    }

    // Reads cash once and captures it in the closures below. Each call replaces all listeners, so
    // after a reload they compare against the newest balance.
    private fun showMemberInfo(memberInfo: MemberInfoBean) {
        val cash = memberInfo.cash
        lin_withdraw_type.setOnClickListener {
            val intent = Intent(this@WithdrawActivity, WithdrawalAccountActivity::class.java)
            startActivityForResult(intent, 9)
        }
        tv_withdraw_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null or empty MS008 sends the user to BindingPhoneActivity instead of
                // requesting a code; otherwise MS008 is passed as the phone argument.
                if (memberInfo.MS008 == null || memberInfo.MS008 == "") {
                    val intent = Intent(this@WithdrawActivity, BindingPhoneActivity::class.java)
                    startActivity(intent)
                } else {
                    requestSmsCode(memberInfo.MS008)
                }
            }
        })
        // Assigns a new array on each call, so repeated reloads do not pile up filters.
        edt_withdraw_price.filters = arrayOf(PriceInputFilter())
        tv_withdraw_ye.text = cash.toString()
        tv_withdraw_all.setOnClickListener { edt_withdraw_price.setText(cash.toString()) }
        if (isFirstLoad) {
            // The first non-empty field among MS036, MS038 and MS009, checked in that order, picks
            // the default; if MS036 is empty and MS038 is set, Alipay is chosen and withdrawType
            // becomes "3". The else branch leaves withdrawType empty, so submitting stays blocked
            // until the picker is used.
            when {
                memberInfo.MS036 != null && memberInfo.MS036 != "" -> {
                    img_withdraw_type.setImageResource(R.drawable.icon_wei_xin_bind)
                    tv_withdraw_type.text = "微信 "
                    tv_withdraw_name.text = memberInfo.MS002
                    withdrawType = "2"

                }
                memberInfo.MS038 != null && memberInfo.MS038 != "" -> {
                    img_withdraw_type.setImageResource(R.drawable.alipay_select)
                    tv_withdraw_type.text = "支付宝 "
                    tv_withdraw_name.text = memberInfo.MS005
                    withdrawType = "3"
                }
                memberInfo.MS009 != null && memberInfo.MS009 != "" -> {
                    img_withdraw_type.setImageResource(R.drawable.yinhangka_select_icon)
                    tv_withdraw_type.text = "银行卡 "
                    tv_withdraw_name.text = memberInfo.MS010
                    withdrawType = "4"
                }
                else -> {
                    img_withdraw_type.setImageResource(R.drawable.icon_wei_xin_bind)
                    tv_withdraw_type.text = "微信(未绑定)"
                }
            }
        }
        btn_withdraw_withdrawal.setOnClickListener {
            // Checks run in order and only the first failing one shows a toast. With cash 250.0,
            // entering 300 shows the over-balance message, 80 shows the minimum message, and 150
            // with a code and a chosen method calls submitWithdraw.
            when {
                edt_withdraw_price.text.toString() == "" -> showShortToast("请输入正确金额")
                edt_withdraw_price.text.toString().toDouble() < 100 -> showShortToast(
                    "提现金额最小为100"
                )
                edt_withdraw_price.text.toString().toDouble() > cash -> showShortToast(
                    "提现金额大于超过余额"
                )
                edt_withdraw_code.text.toString().trim() == "" -> showShortToast(
                    "请输入验证码"
                )
                withdrawType == "" -> showShortToast("请选择提现方式")
                else -> submitWithdraw()
            }
        }


    }

    // Configures the WebView settings, then parses licensecontent with Html.fromHtml and loads the
    // resulting string. Because Spanned.toString returns only the text, the WebView receives the
    // parsed content without its tags.
    private fun showLicenseData(bean: LicenseDataBean) {
        val settings = web_withdraw.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置混合内容模式
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        //缓存模式设置
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //允许访问文件
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        //加载图片
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        //开启dom storage
        settings.domStorageEnabled = true
        //数据库
        settings.databaseEnabled = true
        //生成缓存
        settings.setAppCacheEnabled(true)
        val result: Spanned
        val licensecontent = bean.licensecontent
        // From Android N, the single-argument fromHtml is deprecated in favour of the flagged
        // form, so the branch calls whichever overload suits the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(licensecontent, Html.FROM_HTML_MODE_LEGACY)
        } else {
            result = Html.fromHtml(licensecontent)
        }
        web_withdraw.loadDataWithBaseURL(null, result.toString(), "text/html", "utf-8", null)
        // These settings are applied after loadDataWithBaseURL has already been called on the same
        // WebView.
        web_withdraw.settings.javaScriptEnabled = true
        web_withdraw.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        web_withdraw.webChromeClient = WebChromeClient()
    }

    // @Keep stops shrinking from renaming or removing this class and its properties, so the field
    // names sent as dataList stay as written. The defaults let submitWithdraw create an empty
    // instance and then fill each field.
    @Keep
    data class ApplyWithdrawal(
        var roletype: String? = "",
        var rolevalue: String? = "",
        var reqtype: String? = "",
        var mode: String? = "",
        var amount: Double = 0.0,
        var paypassword: String? = "",
        var code: String? = ""
    )
}
