/*
 * Lets the user bind a phone number to their member account. One button asks the server to text a
 * code to an 11-character number, and another validates the phone, code and password before
 * sending them in a signed request. Both network calls show a loading dialog through
 * LoadingTransformer and store their subscription in disposables. If the server returns a code
 * other than 0, its message is shown as a toast. A sent code starts a 60-second CountDownTimer
 * that locks the code button and shows the seconds left, and a successful binding closes the
 * activity.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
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
import kotlinx.android.synthetic.main.activity_binding_phone.*
import java.util.HashMap

class BindingPhoneActivity : BaseActivity() {
    /**
     * Null until a code is first sent, and each later successful send replaces it with a new
     * timer, so onDestroy cancels only the timer held last.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_phone)
    }

    override fun initView() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "绑定手机"
        btn_binding_phone_code.setOnClickListener {
            // Only the trimmed length is checked here, not the characters, and a wrong length does
            // nothing without a toast.
            if (edt_binding_phone_phone.text.toString().trim().length == 11) {
                sendSmsCode()
            }
        }
        btn_binding_phone_bc.setOnClickListener {
            if (validateInput()) {
                bindPhone()
            }
        }
    }

    /**
     * Reads the fields again at send time, so it relies on validateInput having passed first, as
     * the save button's listener does.
     */
    private fun bindPhone() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        // para1 to para4 carry, in that order, the MS001 value, the phone, the SMS code and the
        // password. All text values are trimmed before sending.
        baseData.para1 = MS001
        baseData.para2 = edt_binding_phone_phone.text.toString().trim()
        baseData.para3 = edt_binding_phone_code.text.toString().trim()
        baseData.para4 = edt_binding_phone_password.text.toString().trim()
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberBindMobile", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                    // Kept in the activity's shared disposables collection, like the subscription
                    // in sendSmsCode.
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(baseResultBean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(baseResultBean.toString())
                        // A result code of 0 means success, and any other code shows the server's
                        // message and keeps the screen open.
                        if (baseResultBean.code == 0) {
                            showShortToast("绑定成功")
                            finish()
                        } else {
                            showShortToast(baseResultBean.message)
                        }
                    }
                })
    }

    private fun sendSmsCode() {
        val dialog = showLoadingDialog()
        // Sent as plain form fields rather than a signed BaseRequestBean, with the fixed values
        // passed as strings as they stand; codelenth "4" matches the 4-character code that
        // validateInput requires.
        val map = HashMap<String, String>()
        map.put("mobile", edt_binding_phone_phone.text.toString().trim())
        map.put("sendcodetype", "5")
        map.put("roletype", "77")
        map.put("codelenth", "4")
        map.put("savedata", "true")
        ApiClient.getInstance().postForm("Sys", "SendMobileCode", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(baseResultBean: BaseResultBean<String>) {
                        LogUtil.log(baseResultBean.toString())
                        if (baseResultBean.code == 0) {
                            // Runs for 60 * 1000 ms, ticking every 1000 ms, and the label uses
                            // integer division, so 59 999 ms left shows as 59.
                            countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
                                override fun onFinish() {
                                    // Unlocks the button that onTick disabled so the user can ask
                                    // for a new code.
                                    btn_binding_phone_code.isEnabled = true
                                    btn_binding_phone_code.text = "重新获取验证码"
                                }

                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                    btn_binding_phone_code.isEnabled = false
                                    btn_binding_phone_code.text = "已发送(" + millisUntilFinished / 1000 + ")"
                                }
                            }.start()
                            showShortToast("短信已发送，请注意查收")
                        } else {
                            showShortToast(baseResultBean.message)
                        }
                    }
                })
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one toast appears. The
     * phone must be exactly 11 trimmed characters, the code exactly 4, and the password only needs
     * to be non-empty.
     */
    fun validateInput(): Boolean {
        return when {
            edt_binding_phone_phone.text.toString().trim().length != 11 -> {
                showShortToast("请输入手机号码")
                false
            }
            edt_binding_phone_code.text.toString().trim().length != 4 -> {
                showShortToast("请输入验证码")
                false
            }
            edt_binding_phone_password.text.isNullOrEmpty() -> {
                showShortToast("请输入会员密码")
                false
            }
            else -> true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running timer so its ticks no longer update the button after the screen is
        // gone, and the safe call covers the case where no code was ever sent.
        countDownTimer?.cancel()
    }
}
