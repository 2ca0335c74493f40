/*
 * Screen that unbinds an account after SMS-code verification. initView reads the account type,
 * source page, name and account from the intent, fills the labels, then wires the send-code label
 * and the unbind button. When the source is "WithdrawalAccountActivity", the wiring waits for
 * loadMemberInfo, which fetches member info and passes it to bindClickActions, so the code goes to
 * the member's own MS008 field. For any other source, the code goes to the shared MS008 value.
 * sendSmsCode starts a countdown kept in countDownTimer, which onDestroy cancels, and
 * unbindAccount submits the typed code with accountType and closes the screen on a zero result
 * code.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.Keep
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import java.util.HashMap

class UnbindActivity : BaseActivity() {

    /**
     * Holds the timer started by the last successful sendSmsCode so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both are filled from intent extras in initView. accountType is sent as accounttype in the
     * unbind request, and type decides whether member info is loaded before the controls are
     * wired.
     */
    private var accountType: String = ""
    private var type: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unbind)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Coming back to a withdrawal-source screen, for example from BindingPhoneActivity (opened
     * when the member has no MS008), fetches member info again so the click listeners are rebound
     * with fresh data.
     */
    override fun onRestart() {
        super.onRestart()
        if (type == "WithdrawalAccountActivity")
            loadMemberInfo()
    }


    /**
     * Posts a form to Sys/SendMobileCode for the given mobile. Only a zero code starts the
     * countdown. A nonzero code or a failure just shows the message and leaves the label enabled
     * for another try.
     */
    private fun sendSmsCode(mobile:String) {
        val loading = this.showLoadingDialog()
        val messageMap = HashMap<String, String>()
        messageMap["mobile"] = mobile//绑定手机号
        messageMap["sendcodetype"] = "10"
        messageMap["roletype"] = "77"
        messageMap["codelenth"] = "4"//验证码长度
        messageMap["savedata"] = "true"//保存到数据库
        ApiClient.getInstance().postForm("Sys", "SendMobileCode", messageMap)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            // The countdown runs 60000 ms with 1000 ms ticks, and the label shows
                            // whole seconds left. For example, 59000 ms left gives "(59)". The button
                            // stays disabled until onFinish.
                            countDownTimer = object : CountDownTimer(60000, 1000) {
                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                    findViewById<TextView>(R.id.tv_unbind_code).isEnabled = false
                                    findViewById<TextView>(R.id.tv_unbind_code).text = "已发送(${millisUntilFinished / 1000})"
                                }

                                override fun onFinish() {
                                    findViewById<TextView>(R.id.tv_unbind_code).isEnabled = true
                                    findViewById<TextView>(R.id.tv_unbind_code).text = "重新获取验证码"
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
     * Sends a signed Member/MemberInfo request with para1 set to MS001. On a zero code, the
     * returned data, which must be non-null, drives bindClickActions. On this path, neither
     * control has a listener until that call succeeds.
     */
    private fun loadMemberInfo() {
        val loading = this.showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.basedata = BaseData()
        baseBean.basedata!!.para1 = MS001
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            bindClickActions(bean.data!!)
                        } else {
                            showShortToast(bean.message)
                        }

                    }
                })

    }

    /**
     * A null or empty MS008 on the member opens BindingPhoneActivity instead of sending a code.
     * The check runs on each click against the info captured when the listeners were bound.
     */
    fun bindClickActions(memberInfo: MemberInfoBean) {
        findViewById<TextView>(R.id.tv_unbind_code).setOnClickListener {
            if ((memberInfo.MS008 == null) || (memberInfo.MS008 == "")) {
                this@UnbindActivity.startActivity(Intent(this@UnbindActivity,BindingPhoneActivity::class.java))
            } else {
                sendSmsCode(memberInfo.MS008!!)
            }
        }
        findViewById<Button>(R.id.btn_unbind).setOnClickListener {
            unbindAccount()
        }
    }

    /**
     * Builds an UnBindAccount body with role type "M", MS001 as role value, the screen's
     * accountType, and whatever is in the code field, even if it is empty. It sends the body
     * signed to Sys/UnBindAccount. A zero code finishes the activity; any other code keeps it open
     * and shows the server message.
     */
    private fun unbindAccount() {
        val loading = this.showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val dataList = UnBindAccount()
        dataList.roletype = "M"
        dataList.rolevalue = MS001
        dataList.accounttype = accountType
        dataList.code = findViewById<EditText>(R.id.edt_unbind_code).text.toString()

        // The body goes in dataList, whereas loadMemberInfo fills basedata instead.
        baseBean.dataList = dataList
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Sys","UnBindAccount",baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object :ResultObserver<BaseResultBean<MemberInfoBean>>(this,loading){
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0){
                            showShortToast("解绑成功")
                            finish()
                        }else{
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * Requires the "accounttype" and "type" extras, since the !! throws when either is absent. A
     * missing "name" is concatenated as the text "null" into the account-type label.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "解除绑定"
        //解除绑定的账户类别
        accountType = intent.getStringExtra("accounttype")!!
        //页面来源
        type = intent.getStringExtra("type")!!
        val name = intent.getStringExtra("name")
        val account = intent.getStringExtra("account")
        findViewById<TextView>(R.id.tv_unbind_accounttype).text = "您当前" + name + "的账户如下："
        findViewById<TextView>(R.id.tv_unbind_account).text = account
        if (type == "WithdrawalAccountActivity") {
            loadMemberInfo()
        } else {
            // Any other source sends the code straight to the shared MS008 value, with no member
            // lookup.
            findViewById<TextView>(R.id.tv_unbind_code).setOnClickListener {
                sendSmsCode(MS008)
            }
            findViewById<Button>(R.id.btn_unbind).setOnClickListener {
                unbindAccount()
            }
        }
    }

    @Keep
    data class UnBindAccount(var roletype: String? = "", var rolevalue: String? = "",
                             var accounttype: String? = "", var code: String? = "")
}
