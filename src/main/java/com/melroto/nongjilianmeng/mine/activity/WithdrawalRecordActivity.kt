/*
 * Shows a paged list of withdrawal records fetched from the "Sys"/"WithdrawData" endpoint.
 * initView sets up the header, the recycler view and its adapter, requests page 1, then builds a
 * RefreshLoadListener whose loadPage callback runs the same request for other pages. Each request
 * builds a signed BaseRequestBean, shows a loading dialog that both LoadingTransformer and
 * ResultObserver receive, and adds its subscription to disposables. A response with code 0 goes to
 * refreshList together with the accumulated records, the adapter and the listener. Any other code,
 * or a failure, is shown as a toast.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.WithdrawalRecordAdapter
import com.melroto.nongjilianmeng.model.WithdrawalsRecordBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_common_list.*

class WithdrawalRecordActivity : BaseActivity() {
    // Holds the records across pages; it is passed to refreshList on every successful response,
    // alongside the adapter.
    private val records = arrayListOf<WithdrawalsRecordBean>()
    private val adapter by lazy { WithdrawalRecordAdapter(R.layout.layout_withdraw_item) }
    // Assigned in initView only after the first request has been started; onSuccess reads it when
    // calling refreshList.
    private lateinit var listener: RefreshLoadListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view ids used in initView come from this shared list layout through the synthetic
        // import.
        setContentView(R.layout.activity_common_list)
    }

    override fun initData() {
        super.initData()
        val type: String = intent.getStringExtra("type")
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "提现记录"

        rv_withdraw_record.layoutManager = LinearLayoutManager(this)
        rv_withdraw_record.adapter = adapter

        // Page 1 is requested directly here, and every later page goes through loadPage.
        requestRecords(1)

        // The listener gets the refresh layout and the recycler view and calls back into
        // requestRecords with the page index it wants.
        listener = object : RefreshLoadListener(
            refresh_withdraw_record,
            rv_withdraw_record
        ) {
            override fun loadPage(pageIndex: Int) {
                requestRecords(pageIndex)
            }
        }
    }

    private fun requestRecords(pageIndex: Int) {
        // Each call opens its own loading dialog, so overlapping page requests each have one.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val data = BaseData()
        data.para1 = "M"
        data.para2 = MS001
        data.para3 = "2"
        data.pageindex = pageIndex
        data.pagesize = 20
        baseBean.basedata = data
        // Called only after every basedata field has been assigned.
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance()
            .request("Sys", "WithdrawData", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object :
                ResultObserver<BaseResultBean<ArrayList<WithdrawalsRecordBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // The activity's disposables collection keeps the subscription for this
                    // request.
                    disposables.add(d)
                }

                override fun onSuccess(bean: BaseResultBean<ArrayList<WithdrawalsRecordBean>>) {
                    LogUtil.log(bean.toString())
                    // Only code 0 counts as success.
                    if (bean.code == 0) {
                        // The page index goes to refreshList together with the refresh layout, the
                        // image view, the new data, the accumulated records, the adapter and the
                        // listener.
                        this@WithdrawalRecordActivity.refreshList(
                            pageIndex,
                            refresh_withdraw_record,
                            img_withdraw_record,
                            bean.data,
                            records,
                            adapter,
                            refreshLoadListener = listener
                        )

                    } else {
                        // For a non-zero code only the server message is shown, and records and
                        // adapter stay as they were.
                        this@WithdrawalRecordActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(msg: String) {
                    // Records and adapter are left untouched on failure as well.
                    this@WithdrawalRecordActivity.showShortToast(msg)
                }

            })
    }
}
