/*
 * Shows the login screen and runs WeChat login through ShareSDK, while the other entries open
 * phone-based login screens. A tap on the WeChat entry asks for confirmation, then authorizeWeChat
 * clears any old authorization and starts a new one, and the profile fields from the success
 * callback go to postWxLogin on the UI thread. postWxLogin sends a signed AppUserLoginByWx request
 * to the Login service with a loading dialog showing while it runs. A result code of 0 leads to
 * saveLoginState, which stores the token in TokenStore and preferences, finishes every tracked
 * activity and opens MainActivity.
 */
package com.melroto.nongjilianmeng.login

import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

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
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityCollector
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ActivityStack

import io.reactivex.disposables.Disposable

class LoginActivity : BaseActivity() {

    @Keep
    data class AppUserLoginByWx(
            var appid: String? = "",
            var openid: String? = "",
            var unionid: String? = "",
            var nickname: String? = "",
            var sex: String? = "",
            var headphoto: String? = "",
            var parenttype: String? = "",
            var parentid: String? = ""
    )

    /**
     * Starts WeChat authorization and, on success, hands the returned profile to postWxLogin; an
     * error shows a toast and a cancel does nothing, and the method returns at once if ShareSDK
     * has no WeChat platform.
     */
    private fun authorizeWeChat(){
        val platform = ShareSDK.getPlatform(Wechat.NAME) ?: return
        /**
         * Drops an existing valid authorization first, so the user goes through a fresh one each
         * time.
         */
        if (platform.isAuthValid()){
            platform.removeAccount(true)
        }

        LogUtil.log("==thread"+android.os.Process.myTid())
        platform.setPlatformActionListener(object: PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                // Each value goes through toString, so a key that is absent from the map becomes
                // the text "null" rather than a null reference.
                val unionID = data!!["unionid"].toString()
                val openID = data["openid"].toString()
                val nickname = data["nickname"].toString()
                val sex = data["sex"].toString()
                val headImg = data["headimgurl"].toString()
                LogUtil.log("==thread"+android.os.Process.myTid())
                // postWxLogin shows a dialog, so it is posted to the UI thread whatever thread
                // this callback arrives on; the thread-id logs record which thread that is.
                runOnUiThread { postWxLogin(openID, unionID, nickname, sex, headImg) }
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                LogUtil.log("==thread"+android.os.Process.myTid())
                runOnUiThread {
                    LogUtil.log("==thread"+android.os.Process.myTid())
                    // The toast appends the throwable's message to the fixed failure text.
                    this@LoginActivity.showShortToast("授权失败"+t!!.message)
                }
            }

            override fun onCancel(platform: Platform?, action: Int) {
            }
        })
        platform.SSOSetting(false)
        platform.authorize()
        /**
         * Asks for the authorized user's profile after authorize has been started.
         */
        platform.showUser(null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    /**
     * Registers this activity with ActivityCollector so the finishAll in saveLoginState closes it,
     * then wires the four entries: WeChat opens a confirmation dialog and the other three open
     * phone screens.
     */
    override fun initView() {
        ActivityCollector.addActivity(this)
        findViewById<LinearLayout>(R.id.lin_login_weChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The negative button starts authorization; the neutral one uses
                // DoNothingClickListener, so it only closes the dialog.
                AlertDialog.Builder(this@LoginActivity).setTitle("微信登录")
                        .setMessage("")
                        .setNegativeButton("确定") { _, _ ->
                            authorizeWeChat()
                        }.setNeutralButton("取消", DoNothingClickListener).show()
            }

        })


        findViewById<TextView>(R.id.tv_login_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@LoginActivity.startActivityWithIntent(PhonesActivity::class.java)
            }

        })

        findViewById<LinearLayout>(R.id.lin_login_yzmll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@LoginActivity.startActivityWithIntent(PhoneLoginActivity::class.java)
            }
        })

        // Opens the same PhonesActivity as the tv_login_phone entry.
        findViewById<LinearLayout>(R.id.lin_login_zhdl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@LoginActivity.startActivityWithIntent(PhonesActivity::class.java)
            }
        })


    }

    /**
     * Sends the WeChat profile to the Login service and saves the login when the reply carries
     * code 0; any other code or a failed request shows a toast, and the same loading dialog is
     * given to both the transformer and the observer.
     */
    private fun postWxLogin(openID: String, unionID: String, nickname: String, sexTmp: String,
                            headImg: String) {
        val loadingDialog = showLoadingDialog()

        val req = BaseRequestBean<AppUserLoginByWx>()
        val baseData = BaseData()


        // Maps the WeChat sex value: "2" becomes "0", and every other value, such as "1", "0" or
        // "null", becomes "1".
        val sex = if (sexTmp == "2") "0" else "1"

        val loginDataBean = AppUserLoginByWx()
        loginDataBean.appid = themeKey
        loginDataBean.openid = openID
        loginDataBean.unionid = unionID
        loginDataBean.nickname = nickname
        loginDataBean.sex = sex
        loginDataBean.headphoto = headImg
        // Both parent fields are sent empty.
        loginDataBean.parenttype = ""
        loginDataBean.parentid = ""

        req.basedata = baseData
        req.dataList = loginDataBean
        // Signing comes after basedata and dataList have been set on req.
        req.signRequest()
        LogUtil.log("==baseBean"+req.toString())
        ApiClient.getInstance().request("Login", "AppUserLoginByWx", req)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ResultObserver<BaseResultBean<AppUserLoginBean>>(this, loadingDialog) {

                    override fun onSubscribed(disposable: Disposable) {
                        // Keeps the subscription in the inherited disposables collection.
                        disposables.add(disposable)
                    }

                    override fun onFailure(errorMsg: String) {
                        this@LoginActivity.showShortToast(errorMsg)
                    }

                    override fun onSuccess(result: BaseResultBean<AppUserLoginBean>) {
                        LogUtil.log(result.toString())
                        // Only code 0 counts as success; any other code shows the server's message
                        // and saves nothing.
                        if (result.code == 0) {
                            saveLoginState(result.data)
                        } else {
                            this@LoginActivity.showShortToast(result.message)
                        }
                    }
                })
    }


    /**
     * Persists the login and restarts navigation at MainActivity.
     */
    private fun saveLoginState(data: AppUserLoginBean) {
        this@LoginActivity.showShortToast("登录成功")

        // save to preference and memory
        val userData = data.data!!
        // The token is kept both in TokenStore for the running process and in preferences, which
        // apply writes in the background.
        TokenStore.setToken(data.token)
        this@LoginActivity.prefer.edit()
                .putString("token", data.token)
                .putString("MS001", userData.MS001)
                .putString("MS002", userData.MS002)
                .putString("MS008", userData.MS008)
                .putString("UDF06", userData.UDF06)
                .apply()

        // jump to main activity
        ActivityStack.finishAll()
        // Both ActivityStack and ActivityCollector are cleared, closing this screen and the other
        // tracked screens before MainActivity is started.
        ActivityCollector.finishAll()
        startActivityWithIntent(MainActivity::class.java)
    }
}
