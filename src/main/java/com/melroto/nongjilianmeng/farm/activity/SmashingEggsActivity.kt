/*
 * Lets the member smash one egg for the order passed in the orderid extra. Tapping the egg sends a
 * signed Marketing/SmashEggs request with the member number and order id. On success, both egg
 * images switch to the broken egg, the prize panel becomes visible, and each returned LotteryBean
 * is listed as mode：result. The close button only finishes the activity.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.LotteryBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_smashing_eggs.*

/**
 * 砸金蛋：支付成功的套餐订单（extra "orderid"）可砸一次金蛋，砸开后显示服务器为该订单抽出的奖品
 */
class SmashingEggsActivity : BaseActivity() {
    // Set in initData; a missing extra leaves it empty, and the empty value is sent as para2.
    private var orderId = ""

    // Uses the platform's one-line list item, joining mode and result with a full-width colon.
    private val adapter = object : BaseAdapter<LotteryBean>(android.R.layout.simple_list_item_1) {
        override fun bindItem(holder: BaseViewHolder, item: LotteryBean) {
            holder.getViewById<TextView>(android.R.id.text1).text = "${item.LotteryMode}：${item.LotteryResult}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smashing_eggs)
    }

    override fun initData() {
        orderId = intent.getStringExtra("orderid") ?: ""
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "砸金蛋"
        rv_dialog_smashing_eggs.layoutManager = LinearLayoutManager(this)
        rv_dialog_smashing_eggs.adapter = adapter
        // Every tap sends a new request; whether a second smash succeeds is decided by the code
        // the server returns.
        gif_smashing_eggs.setOnClickListener { smashEgg() }
        btn_dialog_smashing_eggs.setOnClickListener { finish() }
    }

    // 砸蛋：服务器为该订单抽奖，每单一次
    private fun smashEgg() {
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        bean.basedata = BaseData().apply {
            para1 = MS001
            para2 = orderId
        }
        bean.signRequest()
        ApiClient.getInstance().request("Marketing", "SmashEggs", bean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<LotteryBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<ArrayList<LotteryBean>>) {
                    if (result.code == 0) {
                        // Both images switch so the egg in the prize panel matches the smashed
                        // one.
                        gif_smashing_eggs.setImageResource(R.drawable.egg_broken)
                        img_dialog_smashing_eggs.setImageResource(R.drawable.egg_broken)
                        tv_dialog_smashing_eggs.text = "恭喜您获得"
                        // Replaces the list with this response's prizes rather than adding to it.
                        adapter.items = result.data
                        rel_dialog_smashing_eggs.visibility = View.VISIBLE
                    } else {
                        // On a non-zero code the egg stays whole and the panel stays as it was.
                        showShortToast(result.message)
                    }
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }
            })
    }
}
