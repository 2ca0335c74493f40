/*
 * Shows the member's withdrawal accounts (WeChat, Alipay, bank card). The user can pick a bound
 * account to hand back to the calling screen, or open the screens that bind or unbind each
 * account. initView and onRestart both call loadMemberInfo, which fetches member info and passes
 * it to showAccountStatus, which sets each row's text, visibility and click handlers. Binding
 * WeChat goes from startWeixinAuth through the ShareSDK callback to bindWeixin, which posts the
 * binding and then reloads member info. Every network subscription is added to the inherited
 * disposables collection.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.wechat.friends.Wechat

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.framework.PlatformActionListener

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

/**
 * A picked account is returned with result code 2 and the extras "name" (the account label) and
 * "account" (the text displayed for that account), after which the screen finishes.
 */
class WithdrawalAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_account)
    }

    /**
     * Reloads when coming back from the bind and unbind screens opened below, so the rows show the
     * new binding state; onCreate itself does not load anything.
     */
    override fun onRestart() {
        super.onRestart()
        loadMemberInfo()
    }

    /** 展示账户绑定状态 */
    private fun showAccountStatus(memberInfo: MemberInfoBean) {
        /** 展示微信状态 */
        if (memberInfo.MS036 == null || memberInfo.MS036 == "") {
            // A null or empty MS036 counts as "WeChat not bound"; both the title and the action
            // link then read "绑定微信".
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin).text = "绑定微信"
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin_jie).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin_jie).text = "绑定微信"
            // The confirm dialog starts authorization from its "确定" button, which is set as the
            // negative button; "取消" only closes the dialog.
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin_jie).setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle("绑定微信")
                    .setMessage("是否确认绑定微信?")
                    .setNegativeButton("确定") { _, _ ->
                        startWeixinAuth()
                    }
                    .setNeutralButton("取消") { _, _ -> }
                    .show()
            }
        } else {
            // When bound, the label shows MS002 and the action link is hidden, so the row itself
            // becomes the selection target.
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin).text = "微信 ${memberInfo.MS002}"
            findViewById<TextView>(R.id.tv_withdrawal_account_weixin_jie).visibility = View.GONE
            // Returns MS002 as the account, which is the same value shown in the label.
            findViewById<LinearLayout>(R.id.lin_withdrawal_account_weixin).setOnClickListener {
                val intent = Intent()
                intent.putExtra("name", "微信")
                intent.putExtra("account", memberInfo.MS002)
                this.setResult(2, intent)
                finish()
            }
        }

        /** 展示支付宝状态 */
        if (memberInfo.MS038 == null || memberInfo.MS038 == "") {
            // When Alipay is not bound, the unbind link is hidden and tapping the row opens
            // BindingAlipayActivity; "type" tells that screen which screen opened it.
            findViewById<TextView>(R.id.tv_withdrawal_account_Alipay).text = "绑定支付宝"
            findViewById<TextView>(R.id.tv_withdrawal_account_Alipay_jie).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_withdrawal_account_Alipay).setOnClickListener {
                val intent = Intent(this, BindingAlipayActivity::class.java)
                intent.putExtra("type", "WithdrawalAccountActivity")
                startActivity(intent)
            }
        } else {
            // When bound, the label shows MS005, while the unbind link below passes MS038 instead.
            findViewById<TextView>(R.id.tv_withdrawal_account_Alipay).text = "支付宝 ${memberInfo.MS005}"
            findViewById<TextView>(R.id.tv_withdrawal_account_Alipay_jie).visibility = View.VISIBLE
            // The unbind screen gets accounttype "AliPay" along with MS038 as the account.
            findViewById<TextView>(R.id.tv_withdrawal_account_Alipay_jie).setOnClickListener {
                val intent = Intent(this, UnbindActivity::class.java)
                intent.putExtra("type", "WithdrawalAccountActivity")
                intent.putExtra("accounttype", "AliPay")
                intent.putExtra("name", "支付宝")
                intent.putExtra("account", memberInfo.MS038)
                startActivity(intent)
            }
            // Selecting the row returns MS005, the displayed value, not the MS038 value used for
            // unbinding.
            findViewById<LinearLayout>(R.id.lin_withdrawal_account_Alipay).setOnClickListener {
                val intent = Intent()
                intent.putExtra("name", "支付宝")
                intent.putExtra("account", memberInfo.MS005)
                this.setResult(2, intent)
                finish()
            }
        }

        /** 展示银行卡状态 */
        if (memberInfo.MS009 == null || memberInfo.MS009 == "") {
            // The bank card follows the Alipay pattern: MS009 decides the bound state and is the
            // value sent to the unbind screen.
            findViewById<TextView>(R.id.tv_withdrawal_account_bankCard).text = "绑定银行卡"
            findViewById<TextView>(R.id.tv_withdrawal_account_bankCard_jie).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_withdrawal_account_bankCard).setOnClickListener {
                val intent = Intent(this, BindingBankCardActivity::class.java)
                intent.putExtra("type", "WithdrawalAccountActivity")
                startActivity(intent)
            }
        } else {
            // The label shows MS010 as is, with no "银行卡" prefix, unlike the other two rows.
            findViewById<TextView>(R.id.tv_withdrawal_account_bankCard).text = memberInfo.MS010
            findViewById<TextView>(R.id.tv_withdrawal_account_bankCard_jie).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_withdrawal_account_bankCard_jie).setOnClickListener {
                val intent = Intent(this, UnbindActivity::class.java)
                intent.putExtra("type", "WithdrawalAccountActivity")
                intent.putExtra("accounttype", "BankCard")
                intent.putExtra("name", "银行卡")
                intent.putExtra("account", memberInfo.MS009)
                startActivity(intent)
            }
            // Returns MS010, the displayed value, to the caller.
            findViewById<LinearLayout>(R.id.lin_withdrawal_account_bankCard).setOnClickListener {
                val intent = Intent()
                intent.putExtra("name", "银行卡")
                intent.putExtra("account", memberInfo.MS010)
                this.setResult(2, intent)
                finish()
            }
        }
    }

    /** 获取个人信息 */
    private fun loadMemberInfo() {
        // The same dialog is handed to LoadingTransformer and ResultObserver, which together
        // control its display for this request.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        // Only para1 is filled in, with MS001. signRequest runs after basedata is attached, the
        // same order bindWeixin uses.
        baseData.para1 = MS001
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        // Calls module "Member", action "MemberInfo"; the response body is parsed as
        // MemberInfoBean.
        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                override fun onSuccess(result: BaseResultBean<MemberInfoBean>) {
                    LogUtil.log("$result")
                    // Only code 0 redraws the rows. Any other code shows the server message, and
                    // the rows keep whatever state they had before.
                    when (result.code) {
                        0 -> {
                            showAccountStatus(result.data)
                        }
                        else -> {
                            this@WithdrawalAccountActivity.showShortToast(result.message)
                        }
                    }
                }

                // Collected into the inherited disposables so the subscription is held by the
                // activity.
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                // Transport or parsing failures reach here and are shown as a toast; the rows are
                // left unchanged.
                override fun onFailure(message: String) {
                    this@WithdrawalAccountActivity.showShortToast(message)
                }
            })
    }


    /**
     * Sets up the header and starts the first load; later loads come from onRestart and from a
     * successful WeChat binding.
     */
    override fun initView() {
        // 返回按钮
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener {
            finish()
        }

        // 标题
        findViewById<TextView>(R.id.tv_head_title).text = "提现账户"

        // 获取个人信息
        loadMemberInfo()

    }


    /**
     * Request payload for Sys/SetWeixinInfo. Every field defaults to an empty string, so fields
     * that are not set are still sent.
     */
    @Keep
    data class SetWeixinInfo(
        var roletype: String = "",
        var rolevalue: String = "",
        var openid: String = "",
        var unionid: String = "",
        var nickname: String = "",
        var sourcefrom: String = ""
    )

    /**
     * 绑定微信号
     *
     */
    private fun bindWeixin(
        openid: String,
        unionid: String,
        nickname: String,
        sex: String,
        headimgurl: String
    ) {
        /**
         * sex and headimgurl are accepted but not copied into SetWeixinInfo.
         */
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<SetWeixinInfo>()
        val dataList = SetWeixinInfo()
        /**
         * roletype "M" and rolevalue MS001 identify the member that the WeChat identity is
         * attached to; sourcefrom marks the request as coming from the app.
         */
        dataList.roletype = "M"
        dataList.rolevalue = MS001
        dataList.openid = openid
        dataList.unionid = unionid
        dataList.nickname = nickname
        dataList.sourcefrom = "APP"
        /**
         * The payload goes into dataList, whereas loadMemberInfo uses basedata.
         */
        baseBean.dataList = dataList
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Sys", "SetWeixinInfo", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                override fun onSuccess(result: BaseResultBean<MemberInfoBean>) {
                    LogUtil.log("$result")
                    // On success it reloads member info so the WeChat row switches to the bound
                    // layout with MS002.
                    when (result.code) {
                        0 -> {
                            this@WithdrawalAccountActivity.showShortToast("绑定成功")
                            loadMemberInfo()
                        }
                        else -> {
                            this@WithdrawalAccountActivity.showShortToast(result.message)
                        }
                    }
                }

                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    this@WithdrawalAccountActivity.showShortToast(message)
                }
            })
    }


    /** 微信授权 */
    private fun startWeixinAuth() {
        // removeAccount(true) clears any stored WeChat authorization, so each binding runs a fresh
        // authorization before the user info is read.
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.removeAccount(true)
        wechat.SSOSetting(false)
        LogUtil.log("==thread${android.os.Process.myTid()}")
        // The thread-id logs compare the thread that calls this listener with the UI thread; both
        // result paths switch to the UI thread with runOnUiThread.
        wechat.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, code: Int, hashMap: HashMap<String, Any>?) {
                // Each value is read with toString(), so a missing key becomes the text "null"
                // rather than a null value. For example, a map with no "unionid" key sends unionid
                // = "null".
                val unionid = hashMap!!["unionid"].toString()
                val openid = hashMap["openid"].toString()
                val nickname = hashMap["nickname"].toString()
                val sex = hashMap["sex"].toString()
                val headimgurl = hashMap["headimgurl"].toString()
                LogUtil.log("==thread${android.os.Process.myTid()}")
                // bindWeixin shows a loading dialog and later touches views, so it is run on the
                // UI thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        bindWeixin(openid, unionid, nickname, sex, headimgurl)
                    }
                })

            }

            // The toast joins "授权失败" with the throwable's message.
            override fun onError(platform: Platform?, code: Int, throwable: Throwable?) {
                LogUtil.log("==thread${android.os.Process.myTid()}")
                runOnUiThread(object : Runnable {
                    override fun run() {
                        LogUtil.log("==thread${android.os.Process.myTid()}")
                        this@WithdrawalAccountActivity.showShortToast("授权失败" + throwable!!.message)
                    }
                })
            }

            // Cancelling does nothing, so the screen stays as it was and nothing is sent.
            override fun onCancel(platform: Platform?, code: Int) {
            }
        })
        // showUser(null) asks for the signed-in WeChat user's own info; that map is what
        // onComplete reads openid, unionid and nickname from.
        wechat.authorize()
        wechat.showUser(null)
    }

}
