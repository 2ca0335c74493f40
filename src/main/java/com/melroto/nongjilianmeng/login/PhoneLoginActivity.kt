/*
 * Handles sign-in by phone number and SMS code. initView fills the phone field from the "Account"
 * preferences and wires the buttons. requestSmsCode asks the server to send a code and starts a
 * 60-second countdown on the code button. requestLoginByCode posts the phone and code through
 * ApiClient. On a result code of 0, onLoginSuccess stores the phone, the token and profile fields,
 * closes every tracked activity and opens MainActivity.
 */
package com.melroto.nongjilianmeng.login

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.Keep
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.TokenStore
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.model.AppUserLoginBean
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityCollector
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ActivityStack
import io.reactivex.disposables.Disposable
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_phone_login.*

class PhoneLoginActivity : BaseActivity() {

    // A separate "Account" preferences file from prefer. It is opened lazily on first use.
    private val accountPrefer: SharedPreferences by lazy {
        getSharedPreferences("Account", MODE_PRIVATE)
    }

    // The phone field is prefilled with the number saved by onLoginSuccess, or left empty on first
    // use. setSelection puts the cursor after the last character.
    override fun initView() {
        ActivityCollector.addActivity(this)
        val savedPhone = accountPrefer.getString("phone", "")
        edt_phone_login_phone.setText(savedPhone)
        edt_phone_login_phone.setSelection(edt_phone_login_phone.text.length)
        lin_phone_login_wxdl.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        lin_phone_login_zhdl.setOnClickListener {
            startActivityWithIntent(PhonesActivity::class.java)
        }
        tv_phone_login_code.setOnClickListener {
            // Only the raw length is checked here, with no trim. "13800000000 " with a trailing
            // space has 12 characters and is rejected with a toast.
            if (edt_phone_login_phone.text.toString().length == 11) {
                requestSmsCode()
            } else {
                showShortToast("请输入正确手机号码")
            }
        }
        tv_phone_login_login.setOnClickListener {
            if (validateInput()) {
                requestLoginByCode()
            }
        }
    }

    // Checks run in order and stop at the first failure, which shows its own toast. A blank or
    // whitespace-only phone fails first. Otherwise the untrimmed phone must be exactly 11
    // characters. The code only has to be non-empty.
    private fun validateInput(): Boolean {
        if (edt_phone_login_phone.text.toString().trim().isEmpty()) { //trim 去除空格
            showShortToast("输入手机号码")
            return false
        }
        if (edt_phone_login_phone.text.toString().length != 11) {
            showShortToast("手机号不正确")
            return false
        }
        if (edt_phone_login_code.text.toString().isEmpty()) {
            showShortToast("输入验证码")
            return false
        }
        return true
    }

    // Only appid, mobile and code are filled in the bean. The others keep their default "".
    // signRequest runs after dataList is assigned, so it sees the finished request. The loading
    // dialog is handed to both LoadingTransformer and ResultObserver.
    private fun requestLoginByCode() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<LoginByCodeBean>()
        val pwdBean = LoginByCodeBean()
        pwdBean.appid = themeKey
        pwdBean.mobile = edt_phone_login_phone.text.toString()
        pwdBean.code = edt_phone_login_code.text.toString()
        baseBean.dataList = pwdBean
        baseBean.signRequest()
        LogUtil.log("==baseBean")
        ApiClient.getInstance().request("Login", "AppUserLoginByCode", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<AppUserLoginBean>>(this, dialog) {
                // Registering the subscription in disposables ties it to this activity's
                // disposables collection.
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(s: String) {
                    this@PhoneLoginActivity.showShortToast(s)
                }

                override fun onSuccess(bean: BaseResultBean<AppUserLoginBean>) {
                    LogUtil.log("code=${bean.code}, message=${bean.message}")
                    // Only code 0 counts as success. Any other code just shows the server's
                    // message, and nothing is saved.
                    if (bean.code == 0) {
                        onLoginSuccess(bean.data)
                    } else {
                        this@PhoneLoginActivity.showShortToast(bean.message)
                    }
                }
            })
    }

    // @Keep keeps this class and its property names through code shrinking.
    @Keep
    data class LoginByCodeBean(
        var appid: String? = "",
        var birthday: String? = "",
        var code: String? = "",
        var mobile: String? = "",
        var username: String? = "",
        var password: String? = ""
    )

    // The timer is kept in a field so that onDestroy can cancel it.
    private var countDownTimer: CountDownTimer? = null

    private fun requestSmsCode() {
        val dialog = showLoadingDialog()
        // Unlike the length check in initView, the phone sent here is trimmed.
        val params = HashMap<String, String>().apply {
            this["mobile"] = edt_phone_login_phone.text.toString().trim()
            this["sendcodetype"] = "1"
            this["roletype"] = "77"
            this["codelenth"] = "4"
            this["savedata"] = "true"
        }
        ApiClient.getInstance().postForm("Sys", "SendMobileCode", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<String>>(this, dialog) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(s: String) {
                    this@PhoneLoginActivity.showShortToast(s)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        // The countdown lasts 60000 ms and ticks every 1000 ms. A tick with 45000
                        // ms left shows 已发送(45). The button stays disabled while ticking, and
                        // onFinish re-enables it with a retry label. Each successful send creates
                        // a new timer and overwrites the field.
                        countDownTimer = object : CountDownTimer(60000, 1000) {
                            override fun onFinish() {
                                tv_phone_login_code.isEnabled = true
                                tv_phone_login_code.text = "重新获取验证码"
                            }

                            @SuppressLint("SetTextI18n")
                            override fun onTick(millisUntilFinished: Long) {
                                tv_phone_login_code.isEnabled = false
                                tv_phone_login_code.text = "已发送(${millisUntilFinished / 1000})"
                            }
                        }.start()
                        this@PhoneLoginActivity.showShortToast("短信已发送，请注意查收")
                    } else {
                        this@PhoneLoginActivity.showShortToast(bean.message)
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
    }

    // Cancelling stops the pending tick and finish callbacks from touching this activity's views
    // after it is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /*登录成功*/
    private fun onLoginSuccess(user: AppUserLoginBean) {
        // The phone saved here is what initView restores next time.
        showShortToast("登录成功")
        accountPrefer.edit().putString("phone", edt_phone_login_phone.text.toString()).apply()
        // The !! throws if the response carries no data object. In that case nothing after this
        // line runs, but the phone has already been saved.
        val loginInfo = user.data!!
        TokenStore.setToken(user.token)
        // The token is stored both in TokenStore and in the shared preferences from prefer.
        prefer.edit()
                .putString("token", user.token)
                .putString("MS001", loginInfo.MS001)
                .putString("MS002", loginInfo.MS002)
                .putString("MS008", loginInfo.MS008)
                .putString("UDF06", loginInfo.UDF06)
                .apply()
        // Both activity registries are cleared before MainActivity starts, so it opens without the
        // login screens behind it, including this one added in initView.
        ActivityStack.finishAll()
        ActivityCollector.finishAll()
        startActivityWithIntent(MainActivity::class.java)
    }

}
