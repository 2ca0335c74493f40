/*
 * Runs a screen for binding an Alipay account. It sends an SMS verification code, checks the form,
 * and submits the account, name and code to the "SetAlipayInfo" call. In initView, the "type"
 * extra picks the path. For "WithdrawalAccountActivity", the member info is fetched first and the
 * buttons are wired in setupListeners, using the member's MS008 phone. Any other value wires the
 * buttons at once, using the MS008 constant. Every request shows a loading dialog and adds its
 * Disposable to disposables. The one shared CountDownTimer is cancelled in onDestroy.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.Keep
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.MS008
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_binding_alipay.*
import java.util.HashMap

class BindingAlipayActivity : BaseActivity() {
    /**
     * Holds the "type" extra. initView and onRestart compare it with "WithdrawalAccountActivity"
     * to decide whether member info must be loaded.
     */
    var type: String = ""
    private var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_alipay)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is null until a code has been sent. Cancelling it stops onTick and onFinish
        // from writing to the views after the activity is destroyed.
        timer?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // The member info is fetched again when the screen returns from being stopped, for example
        // after BindingPhoneActivity. setupListeners then sees a phone number that may have
        // changed.
        if (type == "WithdrawalAccountActivity") {
            loadMemberInfo()
        }
    }

    override fun initView() {

        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "绑定支付宝"

        type = intent.getStringExtra("type")

        // On this path the two buttons get no click listeners from this code until loadMemberInfo
        // succeeds. A failed load leaves them with no action.
        if (type == "WithdrawalAccountActivity") {
            loadMemberInfo()
        } else {

            tv_binding_alipay_code.setOnClickListener {
                // The code goes to the MS008 constant from common, not to a number fetched for the
                // member.
                sendVerifyCode(MS008)
            }

            btn_binding_alipay.setOnClickListener {
                if (validateInput()) {
                    saveAlipayBinding()
                }
            }

        }
    }

    /**
     * Posts form fields with fixed values for the code type, role type, code length and savedata.
     * Only the mobile number changes between calls.
     */
    private fun sendVerifyCode(phoneNumber: String) {
        val progressDialog = showLoadingDialog()

        val params = HashMap<String, String>()
        params["mobile"] = phoneNumber
        params["sendcodetype"] = "8"
        params["roletype"] = "77"
        params["codelenth"] = "4"
        params["savedata"] = "true"

        ApiClient.getInstance().postForm("Sys", "SendMobileCode", params)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, progressDialog) {

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        // A code of 0 means success. Any other code shows the server's message,
                        // and no timer is started.
                        if (bean.code == 0) {

                            // 60秒倒计时
                            timer = object : CountDownTimer(1000 * 60, 1000) {
                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                    tv_binding_alipay_code.isEnabled = false
                                    tv_binding_alipay_code.text = "已发送(" + millisUntilFinished / 1000 + ")"
                                }

                                override fun onFinish() {
                                    tv_binding_alipay_code.isEnabled = true
                                    tv_binding_alipay_code.text = "重新获取验证码"
                                }
                            }.start()

                            showShortToast("短信已发送，请注意查收")
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * Checks the account, then the name, then the code. It stops at the first empty field, so only
     * one toast is shown. It checks presence only, not format.
     */
    fun validateInput(): Boolean {
        var valid: Boolean = true

        val alipayAccount = edt_binding_alipay_phone.text

        if(alipayAccount.isNullOrEmpty()){
            showShortToast("请输入支付宝账户")
            valid = false
        }else if(edt_binding_alipay_name.text.isNullOrEmpty()){
            showShortToast("请输入账户姓名")
            valid = false
        }else if(edt_binding_alipay_code.text.isNullOrEmpty()){
            showShortToast("请输入验证码")
            valid = false
        }

        return valid

    }

    private fun loadMemberInfo() {
        val progressDialog = showLoadingDialog()

        // MemberInfo takes MS001 in basedata.para1. signRequest runs only after basedata is set,
        // so the signing step works on the finished request.
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseBean.basedata = baseData

        baseBean.signRequest()

        LogUtil.log("==baseBean" + baseBean)

        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, progressDialog) {

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            // data must be non-null whenever code is 0; a null would throw
                            // instead of showing a message.
                            val data: MemberInfoBean = bean.data
                            setupListeners(data)
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * setOnClickListener replaces any earlier listener. Calling this again after each reload in
     * onRestart therefore swaps the handlers rather than adding more.
     */
    fun setupListeners(memberInfo: MemberInfoBean) {
        tv_binding_alipay_code.setOnClickListener {

            // With no phone on record, a null or empty MS008 sends the user to
            // BindingPhoneActivity instead of requesting a code.
            if (memberInfo.MS008 == null || memberInfo.MS008 == "") {
                val intent = Intent(this@BindingAlipayActivity, BindingPhoneActivity::class.java)
                startActivity(intent)
            } else {
                sendVerifyCode(memberInfo.MS008)
            }
        }

        btn_binding_alipay.setOnClickListener {
            if (validateInput())
                saveAlipayBinding()
        }


    }

    private fun saveAlipayBinding() {
        val progressDialog = showLoadingDialog()


        // The payload goes in dataList, not in basedata as in loadMemberInfo.
        val baseBean = BaseRequestBean<Bindalipay>()

        val bindingAliPayBean: Bindalipay = Bindalipay()
        if (type == "WithdrawalAccountActivity") {
            bindingAliPayBean.roletype = "M"
            bindingAliPayBean.rolevalue =MS001
        }else{
            bindingAliPayBean.roletype = "M"
            bindingAliPayBean.rolevalue =MS001
        }
        // The fields are read when the button is pressed. validateInput has already made sure none
        // of them is empty.
        bindingAliPayBean.alipayaccount =edt_binding_alipay_phone.text.toString()
        bindingAliPayBean.alipayname =edt_binding_alipay_name.text.toString()
        bindingAliPayBean.code =edt_binding_alipay_code.text.toString()
        baseBean.dataList = bindingAliPayBean

        baseBean.signRequest()

        LogUtil.log("==baseBean" + baseBean)

        ApiClient.getInstance().request("Sys", "SetAlipayInfo", baseBean)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, progressDialog) {

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            showShortToast("绑定成功")
                            // On success the screen closes. On any other code it stays open with
                            // the entered values, so the user can correct them and resend.
                            finish()
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }
    @Keep
    data class Bindalipay(
            var roletype: String ="",//成员类型
            var rolevalue: String ="",//取value
            var alipayaccount: String ="",//支付宝账号
            var alipayname: String ="",//支付宝姓名
            var code: String =""//验证码
    )


}
