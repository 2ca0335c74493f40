/*
 * Runs the settings screen. It opens the feedback and about-us screens and shows the cache size,
 * clearing the cache after a confirmation. Logout, also confirmed first, wipes the shared
 * preferences, finishes every tracked activity and starts a fresh login task.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.login.LoginActivity
import com.melroto.nongjilianmeng.util.CacheUtil
import com.melroto.nongjilianmeng.util.ui.ActivityStack

// 活动：系统设置
class SystemSettingsActivity : BaseActivity() {

    /**
     * Read from the package manager only on first access, then kept for the activity's lifetime.
     */
    private val version: String by lazy { readVersionName() }

    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "系统设置"

        //意见反馈
        findViewById<LinearLayout>(R.id.lin_system_settings_feedback).setOnClickListener { startActivityWithIntent(FeedbackActivity::class.java) }
        //关于我们
        findViewById<LinearLayout>(R.id.lin_system_settings_aboutUs).setOnClickListener { startActivityWithIntent(AboutUsActivity::class.java) }
        //清除缓存
        findViewById<TextView>(R.id.tv_system_settings_caching).text = CacheUtil.getTotalCacheSize(this).toString()
        // The confirming action sits on the negative button and cancel on the neutral one. The
        // dialog dismisses itself after either button.
        findViewById<LinearLayout>(R.id.lin_system_settings_caching).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("清除缓存")
                    .setMessage("是否确认清除缓存?")
                    .setNegativeButton("清空") { _, _ ->
                        CacheUtil.clearAllCache(this)
                        // Recomputed after clearing, since the label is otherwise set only once
                        // during view setup.
                        findViewById<TextView>(R.id.tv_system_settings_caching).text = CacheUtil.getTotalCacheSize(this).toString()
                    }
                    .setNeutralButton("取消", CacheCancelListener)
                    .show()
        }
        //退出登录
        findViewById<Button>(R.id.btn_system_settings_caching).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("退出登录")
                    .setMessage("是否确认退出登录?")
                    .setNegativeButton("确定") { _, _ ->
                        prefer.edit().clear().apply()
                        // apply writes the cleared preferences in the background. Then all stacked
                        // activities finish, and NEW_TASK with CLEAR_TASK starts the login screen
                        // on an empty task.
                        ActivityStack.finishAll()
                        startActivity(Intent(this, LoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
                    }
                    .setNeutralButton("取消", LogoutCancelListener)
                    .show()
        }
    }

    /**
     * Sets the layout before initView can look up any views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_settings)
    }

    private fun readVersionName(): String {
        // Looks up this app's own package with no extra flags and returns only its version name.
        return packageManager.getPackageInfo(packageName, 0).versionName
    }
}
