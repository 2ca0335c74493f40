/*
 * Binds a bank card: the user enters bank name, account number, holder name and an SMS code, and
 * the activity sends them in a signed SetBankInfo request. The "type" intent extra chooses between
 * two flows. When it is "WithdrawalAccountActivity", member info is loaded first and the click
 * handlers are installed only after that succeeds; the code goes to the member's own phone, or the
 * user is sent to BindingPhoneActivity if none is bound. Otherwise the handlers are installed at
 * once and the code goes to MS008. A shared CountDownTimer locks the code button for 60 s and is
 * cancelled in onDestroy.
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
import kotlinx.android.synthetic.main.activity_binding_bank_card.*

class BindingBankCardActivity : BaseActivity() {

    // Null until the first successful code request; kept in a field so onDestroy can cancel it.
    private var countDownTimer: CountDownTimer? = null
    // Read from the "type" extra in initView; later read by submitBankInfo and onRestart to tell
    // the two flows apart.
    var activityType: String = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_bank_card)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching the views after the activity is
        // destroyed.
        countDownTimer?.cancel()
    }

    override fun initView() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "绑定银行卡"
        activityType = intent.getStringExtra("type")
        // In this branch no click listeners are set here, so both buttons do nothing until
        // bindMemberInfo runs after a successful MemberInfo response.
        if (activityType == "WithdrawalAccountActivity") {
            loadMemberInfo()
        } else {
            btn_binding_bank_card.setOnClickListener {
                if (isInputValid()) {
                    submitBankInfo()
                }
            }
            tv_binding_bank_card_code.setOnClickListener {
                sendSmsCode(MS008)
            }
        }
    }

    // Callers run isInputValid first, so all four fields are non-empty here. The values are
    // wrapped in BaseRequestBean.dataList and signed, then posted to Sys/SetBankInfo; a zero
    // result code closes the screen.
    private fun submitBankInfo() {
        val progressDialog = showLoadingDialog()
        val baseBean = BaseRequestBean<SetBankInfo>()

        val bankInfo = SetBankInfo()
        // Both flows send roletype "M" with rolevalue MS001.
        if (activityType == "WithdrawalAccountActivity") {
            bankInfo.roletype = "M"
            bankInfo.rolevalue = MS001
        } else {
            bankInfo.roletype = "M"
            bankInfo.rolevalue = MS001
        }

        bankInfo.bankname = edt_binding_bank_card_bankname.text.toString()
        bankInfo.bankaccount = edt_binding_bank_card_bankaccount.text.toString()
        bankInfo.bankuser = edt_binding_bank_card_bankuser.text.toString()
        bankInfo.code = edt_binding_bank_card_code.text.toString()

        baseBean.dataList = bankInfo

        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Sys", "SetBankInfo", baseBean)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Each subscription in this activity is added to the same disposables
                        // collection.
                        disposables.add(d)
                    }

                    override fun onFailure(errorMsg: String) {
                        showShortToast(errorMsg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        // Only code 0 counts as success; any other code shows the server's message
                        // and keeps the screen open.
                        if (bean.code == 0) {
                            showShortToast("绑定成功")
                            finish()
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    // mobile is the only variable parameter; the other four form values are fixed strings. A
    // countdown starts only when the server returns code 0.
    private fun sendSmsCode(mobile: String) {
        val progressDialog = showLoadingDialog()
        val map = HashMap<String, String>()
        map["mobile"] = mobile
        map["sendcodetype"] = "9"
        map["roletype"] = "77"
        map["codelenth"] = "4"
        map["savedata"] = "true"
        ApiClient.getInstance().postForm("Sys", "SendMobileCode", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this@BindingBankCardActivity, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(errorMsg: String) {
                        showShortToast(errorMsg)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            // Disable the code button for 60 seconds, showing the remaining seconds
                            countDownTimer = object : CountDownTimer(60000, 1000) {
                                override fun onFinish() {
                                    tv_binding_bank_card_code.isEnabled = true
                                    tv_binding_bank_card_code.text = "重新获取验证码"
                                }

                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                    // Disabling on every tick blocks repeat requests for the whole
                                    // countdown, until onFinish turns the button back on.
                                    tv_binding_bank_card_code.isEnabled = false
                                    // Integer division truncates, so 59,400 ms left shows
                                    // "已发送(59)".
                                    tv_binding_bank_card_code.text = "已发送(" + millisUntilFinished / 1000 + ")"
                                }
                            }.start()
                            showShortToast("短信已发送，请注意查收")
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    // Fields are checked in screen order, and only the first empty one is reported. For example,
    // with a bank name but no account number, the toast asks for the card number and the holder
    // and code fields are not checked. Text made only of spaces passes, because isNullOrEmpty does
    // not trim.
    fun isInputValid(): Boolean {
        if (edt_binding_bank_card_bankname.text.isNullOrEmpty()) {
            showShortToast("请输入开户行")
        } else if (edt_binding_bank_card_bankaccount.text.isNullOrEmpty()) {
            showShortToast("请输入银行卡号")
        } else if (edt_binding_bank_card_bankuser.text.isNullOrEmpty()) {
            showShortToast("请输入开户人")
        } else if (edt_binding_bank_card_code.text.isNullOrEmpty()) {
            showShortToast("请输入验证码")
        } else {
            return true
        }
        return false
    }

    // Reloading when the user comes back means a phone number bound in BindingPhoneActivity is
    // picked up. bindMemberInfo then replaces the listeners with ones that hold the fresh member
    // info.
    override fun onRestart() {
        super.onRestart()
        if (activityType == "WithdrawalAccountActivity") {
            loadMemberInfo()
        }
    }

    // Sends MS001 as basedata.para1 in a signed Member/MemberInfo request. Only a code 0 reply
    // reaches bindMemberInfo; any failure leaves the buttons without listeners.
    private fun loadMemberInfo() {
        val progressDialog = showLoadingDialog()

        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseBean.basedata = baseData

        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(errorMsg: String) {
                        showShortToast(errorMsg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            bindMemberInfo(bean.data)
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    // Each call replaces both click listeners. The code button's listener holds the memberInfo
    // passed in, so it always uses the latest loaded phone number.
    fun bindMemberInfo(memberInfo: MemberInfoBean){
        btn_binding_bank_card.setOnClickListener {
            if (isInputValid()) {
                submitBankInfo()
            }
        }
        tv_binding_bank_card_code.setOnClickListener {
            // Without a bound phone number the user is sent to bind one first
            if (memberInfo.MS008 == null || memberInfo.MS008 == "") {
                val intent = Intent(this@BindingBankCardActivity, BindingPhoneActivity::class.java)
                startActivity(intent)
            } else {
                // Here the SMS goes to the member's stored number, not to the MS008 used in the
                // other flow.
                sendSmsCode(memberInfo.MS008)
            }
        }
    }

    // @Keep keeps this class from being stripped or renamed by code shrinking, so its property
    // names stay as written when it is sent as dataList. The empty-string defaults let the class
    // be created with no arguments and filled field by field.
    @Keep
    data class SetBankInfo(
            var roletype: String = "",
            var rolevalue: String = "",
            var bankname: String = "",
            var bankaccount: String = "",
            var bankuser: String = "",
            var code: String = "")
}
