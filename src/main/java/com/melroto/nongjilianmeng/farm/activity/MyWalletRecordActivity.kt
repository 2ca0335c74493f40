/*
 * Lists one kind of wallet record for the member, twenty per page. The type extra picks the record
 * kind sent as para2, and only type "01" shows the button that opens WithdrawActivity. A
 * RefreshLoadListener on the list asks requestRecords for pages. Each successful page goes through
 * refreshList, which clears records on page 1 and appends later pages, so records and adapter must
 * live as long as the activity.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.mine.activity.WithdrawActivity
import com.melroto.nongjilianmeng.model.WithdrawalsRecordBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_my_wallet_record.*
import kotlinx.android.synthetic.main.item_my_wallet_record.view.*

/**
 * 钱包记录：个人中心按extra type（15 基宝池，12 我的基宝，14 我的蛋券，01 我的基珍，99 在途基珍）打开，
 * 标题为extra title；会员该类记录分页显示（Member/WalletRecord）。基珍（余额cash）可由此提现。
 */
class MyWalletRecordActivity : BaseActivity() {
    // Holds every page loaded so far; refreshList clears it when page 1 returns and then gives it
    // to the adapter.
    private val records = arrayListOf<WithdrawalsRecordBean>()
    private val adapter = RecordAdapter()
    // Assigned in initView before any page loads; the success path passes it to refreshList so an
    // empty page can set hasMore false.
    private lateinit var listener: RefreshLoadListener
    // Read lazily on first use; a missing extra becomes "", and that is what the server receives
    // as para2.
    private val type by lazy { intent.getStringExtra("type") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet_record)
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = intent.getStringExtra("title")
        if (type == "01") {
            tv_my_wallet_record_lingqu.visibility = View.VISIBLE
            tv_my_wallet_record_lingqu.setOnClickListener { startActivityWithIntent(WithdrawActivity::class.java) }
        }
        rv_my_wallet_record.layoutManager = LinearLayoutManager(this)
        rv_my_wallet_record.adapter = adapter
        // Besides the first request below, the listener's loadPage hook is the only path that
        // requests a page.
        listener = object : RefreshLoadListener(refresh_my_wallet_record, rv_my_wallet_record) {
            override fun loadPage(page: Int) {
                requestRecords(page)
            }
        }
        // Page 1 is the first page for refreshList because initMore keeps its default of false.
        requestRecords(1)
    }

    private fun requestRecords(pageIndex: Int) {
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        bean.basedata = BaseData().apply {
            para1 = MS001
            para2 = type
            pageindex = pageIndex
            // Overrides BaseData's default page size of 10.
            pagesize = 20
        }
        bean.signRequest()
        ApiClient.getInstance().request("Member", "WalletRecord", bean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<WithdrawalsRecordBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<ArrayList<WithdrawalsRecordBean>>) {
                    if (result.code == 0) {
                        // For example, 20 records on page 1 and then 5 on page 2 leave 25 in
                        // records; an empty page 3 shows a toast and stops paging without clearing
                        // the list.
                        refreshList(pageIndex, refresh_my_wallet_record, img_my_wallet_record, result.data, records, adapter,
                            refreshLoadListener = listener)
                    } else {
                        showShortToast(result.message)
                    }
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }
            })
    }

    // Shows amount, remark and display date exactly as the server sent them.
    private class RecordAdapter : BaseAdapter<WithdrawalsRecordBean>(R.layout.item_my_wallet_record) {
        override fun bindItem(holder: BaseViewHolder, item: WithdrawalsRecordBean) {
            holder.itemView.tv_item_my_wallet_record.text = item.amount
            holder.itemView.tv_item_my_wallet_record_remark.text = item.remark
            holder.itemView.tv_item_my_wallet_record_time.text = item.displaydate
        }
    }
}
