/*
 * Shows the collection screen: it sets the layout, makes the header's back button finish the
 * activity and sets the header title, without loading any data.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseActivity() {
    override fun initView() {
        // universal head
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "我的收藏"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
    }
}
