/*
 * Shows the launch screen: it fades in the root layout, sets up the SDKs, the token, the theme key
 * and ApiClient, and registers a receiver for connectivity and Wi-Fi broadcasts that reports back
 * to this activity. Startup then passes through a chain of permission checks.
 * requestLocationPermission asks for location and, once granted, moves to
 * requestStoragePermission; when storage is granted, MainActivity opens and this screen finishes.
 * Each refusal shows a dialog that cannot be cancelled, whose positive button opens this app's
 * system settings page. Refusing in the location dialog still moves on to storage, and refusing in
 * the storage dialog still enters the main screen. The receiver registered in initView is
 * unregistered in onDestroy, so these two calls must stay paired.
 */
package com.melroto.nongjilianmeng.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.TokenStore
import com.melroto.nongjilianmeng.common.token
import com.melroto.nongjilianmeng.common.hasNoMS001
import com.melroto.nongjilianmeng.util.Callback
import com.melroto.nongjilianmeng.util.NetworkConnectChangedReceiver
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.ui.CustomDialog
import com.mob.MobSDK
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport

/**
 * @功能: 开屏页面
 */
class SplashActivity : BaseActivity(), Callback {

    /**
     * 保存登陆账户信息
     */
    private val accountPrefer: SharedPreferences by lazy {
        // Opened lazily on first access, in private mode, so only this app can read the stored
        // account data.
        getSharedPreferences("Account", Context.MODE_PRIVATE)
    }

    /**
     * 网络监听
     */
    private val mNetworkConnectChangedReceiver: NetworkConnectChangedReceiver by lazy {
        // Lazy, so registerReceiver and unregisterReceiver both get the same instance; a different
        // instance in onDestroy would not match the registered one.
        NetworkConnectChangedReceiver()
    }

    private fun showPermissionDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null, false)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.create()
        // Both cancel paths are turned off, so the user must press a button; otherwise Back or an
        // outside tap would leave the splash with no next step.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()


        view.findViewById<Button>(R.id.btn_dialog_permission_positive).setOnClickListener {
            openAppSettings()
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btn_dialog_permission_negative).setOnClickListener {
            // Declining storage access still lets the user into the main screen instead of
            // blocking startup.
            enterMainActivity()
            dialog.dismiss()
        }
    }

    private fun showLocationPermissionDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null, false)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val tv = view.findViewById<TextView>(R.id.tv_dialog_permission_content)
        // The shared permission layout is reused and only its message is replaced, so this copy
        // asks for location access.
        tv.text = "为了能够正常使用本应用,请授予定位权限"

        view.findViewById<Button>(R.id.btn_dialog_permission_positive).setOnClickListener {
            openAppSettings()
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btn_dialog_permission_negative).setOnClickListener {
            // Skipping location continues the chain with the storage request rather than stopping
            // it.
            requestStoragePermission()
            dialog.dismiss()
        }
    }


    /**
     * 注册监听网络的BroastReceive
     */
    private fun registerNetworkReceiver() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // Gives the receiver this activity, through the Callback interface, before it is
        // registered.
        mNetworkConnectChangedReceiver.setCallback(this)
        registerReceiver(mNetworkConnectChangedReceiver, filter)
    }

    /**
     * 进入主界面
     */
    private fun enterMainActivity() {
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        // Passing zero for both animation resources removes the transition, so the switch from
        // splash to main screen is instant.
        overridePendingTransition(0, 0)
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    //启动应用的设置
    private fun openAppSettings() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI makes the settings app open the details page of this particular app.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    override fun requestLocationPermission() {
        // Below API 23, permissions are granted at install time, so the runtime request is skipped
        // and the chain goes straight to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RxPermissions emits one boolean that is true only when every listed permission is
            // granted, so denying either location permission takes the dialog branch.
            RxPermissions(this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { result ->
                        if (result) {
                            requestStoragePermission()
                        } else {
                            showLocationPermissionDialog()
                        }
                    }
        } else {
            requestStoragePermission()
        }
    }

    override fun initView() {
        registerNetworkReceiver()
        MobSDK.init(applicationContext,"YOUR_MOB_APP_KEY","YOUR_MOB_APP_SECRET")
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)

        // Fades the root layout from 30% to full opacity over 1500 ms.
        val alphaAnimation = AlphaAnimation(0.3f, 1f)
        alphaAnimation.duration = 1500
        val rootLayout = findViewById<LinearLayout>(R.id.lin_splash_root)
        rootLayout.startAnimation(alphaAnimation)

        TokenStore.setToken(token)
        // The theme key is chosen by the hasNoMS001 flag and then stored in TokenStore right after
        // the token.
        themeKey = if (hasNoMS001) "YOUR_PRODUCT_KEY_002" else "YOUR_PRODUCT_KEY_001"
        TokenStore.setThemeKey(themeKey)
        //初始化网络请求
        ApiClient.getInstance().attach(applicationContext)
    }


    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same all-or-nothing rule applies here: both storage permissions must be granted
            // for the main screen to open directly.
            RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { result ->
                        if (result) {
                            enterMainActivity()
                        } else {
                            showPermissionDialog()
                        }
                    }
        } else {
            enterMainActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mNetworkConnectChangedReceiver)
    }

    /**
     * Offers the general system settings rather than this app's page, since the problem is
     * connectivity; the other button only closes the dialog.
     */
    override fun showNetworkErrorDialog() {
        val dialog = CustomDialog.Builder(this)
        dialog.setTitle("网络不给力，请检查网络设置")

        dialog.setPositiveButton({
            startActivity(Intent(Settings.ACTION_SETTINGS))
            it.dismiss()
        }, "去设置")
        dialog.setNegativeButton({
            it.dismiss()
        }, "我知道了")
        dialog.create().show()
    }

}
