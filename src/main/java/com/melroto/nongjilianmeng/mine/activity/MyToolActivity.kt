/*
 * A menu screen with no state and no network calls. initView sets up the back button and title,
 * then wires three rows. The collect row opens MyCollectActivity, the share row opens
 * PromoteShareActivity, and the address row opens SelectAddressActivity.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.home.activity.SelectAddressActivity

class MyToolActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_tool)
    }

    override fun initView() {
        findViewById<View>(R.id.img_head_left).run {
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_head_title).run {
            text = "我的工具"
        }

        findViewById<View>(R.id.rel_my_tool_collect).run {
            setOnClickListener { startActivityWithIntent(MyCollectActivity::class.java) }
        }

        findViewById<View>(R.id.rel_my_tool_share).run {
            setOnClickListener { startActivityWithIntent(PromoteShareActivity::class.java) }//推广分享
        }
        findViewById<View>(R.id.rel_my_tool_address).run {
            setOnClickListener {
                val intent = Intent(this@MyToolActivity, SelectAddressActivity::class.java)
                // The caller is identified by the literal string "MyToolActivity" under "type".
                // The screen is opened with startActivity, so no result comes back here.
                intent.putExtra("type", "MyToolActivity")
                startActivity(intent)
            }
        }
    }

}
