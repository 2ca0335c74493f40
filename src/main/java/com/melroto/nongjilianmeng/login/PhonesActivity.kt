/*
 * Password login screen that prefills the last phone and password from the "Account" preferences,
 * checks the input, and sends a signed request to AppUserLoginByPassword. checkInput gates login,
 * and login's observer calls saveLoginInfo only when the result code is 0. On success,
 * saveLoginInfo keeps the phone and removes the password, stores the token and user fields, closes
 * every activity in both ActivityStack and ActivityCollector, and opens MainActivity.
 * passwordVisible is shared state between the eye icon's clicks and the field's transformation
 * method.
 */
package com.melroto.nongjilianmeng.login

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.annotation.Keep
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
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
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ActivityStack
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_phones.*

class PhonesActivity : BaseActivity() {

    // Lazy, so the preferences file is opened on first use and not during construction.
    private val accountPrefer: SharedPreferences by lazy { getSharedPreferences("Account", Context.MODE_PRIVATE) }
    // Starts false, so the first tap on the eye icon shows the password as plain text.
    var passwordVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phones)
    }


    override fun initView() {
        // Registers this screen so that ActivityCollector.finishAll in saveLoginInfo closes it
        // too.
        ActivityCollector.addActivity(this)
        // The empty-string defaults leave both fields blank when nothing has been saved.
        val phone = accountPrefer.getString("phone", "")
        val password = accountPrefer.getString("password", "")
        edt_phones_phone.setText(phone)
        edt_phones_code.setText(password)
        // Moves the cursor to the end of the prefilled text, so typing appends to it.
        edt_phones_phone.setSelection(edt_phones_phone.text.length)
        edt_phones_code.setSelection(edt_phones_code.text.length)
        //微信登录
        lin_phones_wxdl.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        //验证码登录
        lin_phones_yzmll.setOnClickListener {
            startActivityWithIntent(PhoneLoginActivity::class.java)
        }
        tv_phones_login.setOnClickListener {
            if (checkInput())
                login()
        }
        //显示密码
        img_login_phones_yanjing.setOnClickListener {
            if (!passwordVisible) {
                edt_phones_code.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Changing transformationMethod resets the cursor, so it is moved back to the end
                // in both branches.
                edt_phones_code.setSelection(edt_phones_code.text.length)
                img_login_phones_yanjing.setImageResource(R.drawable.ic_yan2_24dp)
                passwordVisible = true
            } else {
                edt_phones_code.transformationMethod = PasswordTransformationMethod.getInstance()
                edt_phones_code.setSelection(edt_phones_code.text.length)
                img_login_phones_yanjing.setImageResource(R.drawable.ic_yan1_24dp)
                passwordVisible = false
            }
        }
    }

    // Checks run in order, and the first failure shows its toast and returns false. For example,
    // "1380013800" is not empty, but its length is 10, so the length check stops it.
    private fun checkInput(): Boolean {
        if (edt_phones_phone.text.toString().trim().isEmpty()) {
            showShortToast("输入手机号码")
            return false
        }
        if (edt_phones_phone.text.toString().length != 11) {
            showShortToast("手机号不正确")
            return false
        }
        if (edt_phones_code.text.toString().isEmpty()) {
            showShortToast("输入密码")
            return false
        }
        return true
    }

    private fun login() {
        // The same dialog goes to LoadingTransformer and ResultObserver, which control when it is
        // shown and closed.
        val loadingDialog = showLoadingDialog()
        val baseBean = BaseRequestBean<LoginByCodeBean>()
        val bean = LoginByCodeBean()
        bean.appid = themeKey
        bean.mobile = edt_phones_phone.text.toString()
        bean.password = edt_phones_code.text.toString()
        baseBean.dataList = bean
        // This runs after dataList is filled, so it sees the complete bean. Only appid, mobile and
        // password are set, and the other fields stay empty strings.
        baseBean.signRequest()
        ApiClient.getInstance().request("Login", "AppUserLoginByPassword", baseBean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(
                        object : ResultObserver<BaseResultBean<AppUserLoginBean>>(this, loadingDialog) {
                            override fun onSubscribed(d: Disposable) {
                                // Keeps the subscription in the activity's disposables so the
                                // request can be disposed with the screen.
                                disposables.add(d)
                            }

                            override fun onSuccess(result: BaseResultBean<AppUserLoginBean>) {
                                // A code of 0 is the only success case; any other code shows the
                                // server's message and leaves the screen open.
                                if (result.code == 0) {
                                    saveLoginInfo(result.data)
                                } else {
                                    this@PhonesActivity.showShortToast(result.message)
                                }

                            }

                            override fun onFailure(message: String) {
                                this@PhonesActivity.showShortToast(message)
                            }

                        }
                )
    }

    private fun saveLoginInfo(data: AppUserLoginBean) {
        showShortToast("登录成功")
        // Keeps the phone to prefill the next visit but removes the saved password.
        accountPrefer.edit().putString("phone", edt_phones_phone.text.toString())
                .remove("password")
                .apply()

        // The !! throws if a successful result carries no user data.
        val userInfo = data.data!!
        // The token goes to both TokenStore and the prefer preferences.
        TokenStore.setToken(data.token)
        prefer.edit()
                .putString("token", data.token)
                .putString("MS001", userInfo.MS001)
                .putString("MS002", userInfo.MS002)
                .putString("MS008", userInfo.MS008)
                .putString("UDF06", userInfo.UDF06)
                .apply()
        // Both stacks are cleared before MainActivity starts, so Back does not return to a login
        // screen.
        ActivityStack.finishAll()
        ActivityCollector.finishAll()
        startActivityWithIntent(MainActivity::class.java)
    }


    // @Keep stops code shrinking from removing or renaming this bean or its properties.
    @Keep
    data class LoginByCodeBean(
            var appid: String = "",
            var birthday: String = "",
            var code: String = "",
            var mobile: String = "",
            var username: String = "",
            var password: String = ""
    )
}
