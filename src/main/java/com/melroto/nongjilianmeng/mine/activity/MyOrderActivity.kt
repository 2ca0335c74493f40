/*
 * Shows the user's mall orders as a paged list filtered by a status tab, and lets the user pay for
 * an order, open its details, delete it, confirm receipt or view a QR code for it. The starting
 * tab comes from the "type" extra in initData, and later tabs come from clicks; either way
 * orderStatus is set, and loadOrders sends it as para2 of every list request. Each status change
 * resets the paging listener to page 1 before reloading. The adapter's click callbacks lead to
 * PaymentActivity, OrderDetailsActivity, the delete and confirm dialogs, or requestQrCode. Delete
 * and confirm both send shopid and sb002 and reload page 1 on success. refreshListener is assigned
 * in initView, so initView must have run before onRestart or any loadOrders result uses it.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.mine.adapter.MyOrderAdapter
import com.melroto.nongjilianmeng.model.MallOrderListBean
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.HttpClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResponseCallback
import com.melroto.nongjilianmeng.util.net.ResultObserver

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_my_order.*
import okhttp3.ResponseBody

/**
 * 我的订单
 */
class MyOrderActivity: BaseActivity(){

    /**
     * Status code sent as para2 of the order-list request; "0" is the unfiltered tab, and the
     * other tabs use "1", "2", "5" and "3".
     */
    private var orderStatus: String = "0"
    /**
     * Holds the "type" extra read in initData; it is only used to pick the starting tab.
     */
    private var intentType: String = ""
    /**
     * Paging listener bound to refresh_my_new_order and rv_my_new_order. Its currentPage is set to
     * 1 wherever the list is reloaded from the top, so that later page loads continue from the new
     * first page.
     */
    private lateinit var refreshListener: RefreshLoadListener
    /**
     * Backing list for the adapter; refreshList receives it with each page's data.
     */
    private val orders = ArrayList<MallOrderListBean>()
    /**
     * Lazy, so it is created on first use in initView with the item_my_order row layout.
     */
    private val adapter by lazy { MyOrderAdapter(R.layout.item_my_order) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
    }

    /**
     * On coming back to this screen, for example from PaymentActivity or OrderDetailsActivity,
     * paging restarts and the first page is reloaded for the current status, so changes made
     * elsewhere show up.
     */
    override fun onRestart() {
        super.onRestart()
        refreshListener.currentPage = 1
        loadOrders(1)
    }

    /**
     * 根据传入的type选中对应的标签并加载第一页订单
     */
    override fun initData() {
        super.initData()
        // Any value other than the four labels handled below falls through to the all-orders tab
        // with status "0".
        intentType = intent.getStringExtra("type")
        // Each branch highlights the matching tab, sets the status, then loads page 1; for example
        // "待收货" selects the Receipt tab and requests status "5".
        when(intentType){
            "待付款" -> {
                selectTab(tv_my_new_order_payment, view_my_new_order_payment)
                orderStatus = "1"
                loadOrders(1)
            }
            "待发货" -> {
                selectTab(tv_my_new_order_consumption, view_my_new_order_consumption)
                orderStatus = "2"
                loadOrders(1)
            }
            "待收货" -> {
                selectTab(tv_my_new_order_Receipt, view_my_new_order_Receipt)
                orderStatus = "5"
                loadOrders(1)
            }
            "已完成" -> {
                selectTab(tv_my_new_order_completed, view_my_new_order_completed)
                orderStatus = "3"
                loadOrders(1)
            }
            else -> {
                selectTab(tv_my_new_order_all, view_my_new_order_all)
                orderStatus = "0"
                loadOrders(1)
            }
        }
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text="我的订单"
        rv_my_new_order.layoutManager = LinearLayoutManager(this)
        rv_my_new_order.adapter = adapter

        // The listener calls loadPage with the page it wants, and each such page is fetched with
        // whatever orderStatus is current at that moment.
        refreshListener = object : RefreshLoadListener(refresh_my_new_order, rv_my_new_order) {
            override fun loadPage(pageIndex: Int) {
                loadOrders(pageIndex)
            }
        }

        /**
         * 顶部tab导航
         */
        tv_my_new_order_all.setOnClickListener {
            // Tab clicks change the status and load page 1, with paging starting over.
            selectTab(it as TextView, view_my_new_order_all)
            setOrderStatus("0")
            refreshListener.currentPage = 1
            loadOrders(1)
        }

        tv_my_new_order_payment.setOnClickListener {
            selectTab(it as TextView, view_my_new_order_payment)
            setOrderStatus("1")
            refreshListener.currentPage = 1
            loadOrders(1)
        }

        tv_my_new_order_consumption.setOnClickListener {
            selectTab(it as TextView, view_my_new_order_consumption)
            setOrderStatus("2")
            refreshListener.currentPage = 1
            loadOrders(1)
        }

        tv_my_new_order_Receipt.setOnClickListener {
            selectTab(it as TextView, view_my_new_order_Receipt)
            setOrderStatus("5")
            refreshListener.currentPage = 1
            loadOrders(1)
        }

        tv_my_new_order_completed.setOnClickListener {
            selectTab(it as TextView, view_my_new_order_completed)
            setOrderStatus("3")
            refreshListener.currentPage = 1
            loadOrders(1)
        }

        /**
         * 跳到PaymentActivity的界面
         */
        adapter.onQFKClick = {
            val intent = Intent(this, PaymentActivity::class.java)
            intent.putExtra("type", "MyOrderActivity")
            intent.putExtra("orderid", it.orderid.toString())
            intent.putExtra("billno", it.sb002)
            intent.putExtra("shopid", it.shopid)
            startActivity(intent)
        }

        // Opens the details screen keyed by the order's sb002 and shopid, and passes potype along
        // with them.
        adapter.onPJClick = {
            val intent = Intent()
            intent.putExtra("sb002", it.sb002)
            intent.putExtra("shopid", it.shopid)
            intent.putExtra("potype", it.potype)
            startActivityWithIntent(OrderDetailsActivity::class.java, intent)
        }

        adapter.onWLClick = {
        }

        /**
         * 确认收货或者删除
         */
        adapter.onQRSHClick = {
            if (it.potype == "待付款" || it.potype == "已完成") {
                // Orders whose potype is "待付款" or "已完成" are offered deletion. The negative button
                // carries the delete action, and the neutral one only closes the dialog.
                AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("是否确认删除?")
                        .setNegativeButton("确定", DialogInterface.OnClickListener { dialog, which ->
                            deleteOrder(it)
                        }).setNeutralButton("取消", DialogInterface.OnClickListener { dialog, which -> }).show()
            } else if (it.potype=="待收货") {
                // Orders whose potype is "待收货" get a confirm-receipt dialog. For any other potype
                // this button does nothing.
                AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("是否确认收货?")
                        .setNegativeButton("确定", DialogInterface.OnClickListener { dialog, which ->
                            confirmReceipt(it)
                        }).setNeutralButton("取消", DialogInterface.OnClickListener { dialog, which -> }).show()
            }
        }

        /**
         * 显示二维码
         */
        adapter.onQRCodeClick = {
            requestQrCode(it)
        }
    }

    /**
     * Only stores the status. Callers must reset paging and call loadOrders themselves, as each
     * tab listener does.
     */
    fun setOrderStatus(status: String) {
        orderStatus = status
    }

    /**
     * 加载订单列表
     *
     * @param pageIndex
     */

    private fun loadOrders(pageIndex: Int) {
        // The same loading dialog is passed to both LoadingTransformer and ResultObserver for this
        // request.
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<BaseData>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseData.para2 = orderStatus
        baseData.para3 = ""
        // Pages are 1-based here. A reset always requests page 1 and sets the listener's
        // currentPage to 1 alongside it.
        baseData.pageindex = pageIndex
        // Ten orders are requested per page.
        baseData.pagesize = 10
        bean.basedata = baseData
        bean.signRequest()
        LogUtil.log("==baseBean" + bean)

        // Posted to the "Order" service with the "MallOrderList" action; the response data is
        // typed as a list of MallOrderListBean.
        ApiClient.getInstance().request("Order", "MallOrderList", bean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<MallOrderListBean>>>(this, dialog) {
                    // Each subscription is kept in disposables instead of being left unreferenced.
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(result: BaseResultBean<ArrayList<MallOrderListBean>>) {
                        LogUtil.log(result.toString())
                        // A code of 0 marks success. Any other code shows the server message and
                        // does not call refreshList.
                        if (result.code == 0) {
                            // refreshList gets the requested pageIndex, the swipe layout,
                            // img_my_new_order, the new data, the backing list, the adapter and
                            // the listener, so one helper serves both first and later pages.
                            refreshList(pageIndex, refresh_my_new_order, img_my_new_order, result.data, orders, adapter,
                                    refreshLoadListener = refreshListener)
                        } else {
                            showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * 切换标签的背景
     *
     * @param selected  点击切换的标签
     * @param line 底部的横线
     */
    fun selectTab(selected: TextView, line: View) {
        // The tab text views and underline views are listed in the same order: all, payment,
        // consumption, Receipt, completed.
        val textViews = listOf<TextView>(
                tv_my_new_order_all,
                tv_my_new_order_payment,
                tv_my_new_order_consumption,
                tv_my_new_order_Receipt,
                tv_my_new_order_completed)

        val views = listOf<View>(
                view_my_new_order_all,
                view_my_new_order_payment,
                view_my_new_order_consumption,
                view_my_new_order_Receipt,
                view_my_new_order_completed)

        // Views are compared by identity, so exactly one tab is selected when selected is one of
        // the five. Passing any other TextView deselects all of them.
        for (textView in textViews) {
            if (selected == textView) {
                selected.isSelected = true
            } else {
                textView.isSelected = false
            }
        }

        // The underlines get the same pass: the matching one turns common_orange and the other
        // four turn common_gray7.
        for (view in views) {
            if (line == view) {
                line.setBackgroundResource(R.color.common_orange)
            } else {
                view.setBackgroundResource(R.color.common_gray7)
            }
        }
    }

    /**
     * 确认收货
     *
     * @param order
     */
    private fun confirmReceipt(order: MallOrderListBean) {
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<BaseData>()
        val baseData = BaseData()
        // A null shopid or sb002 is sent as an empty string.
        baseData.para1 = order.shopid ?: ""
        baseData.para2 = order.sb002 ?: ""
        bean.basedata = baseData
        bean.signRequest()
        LogUtil.log("==baseBean" + bean)

        // Posts the "OrderConfirm" action; the result is typed as MemberInfoBean, but only code
        // and message are read.
        ApiClient.getInstance().request("Order", "OrderConfirm", bean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(result: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // After confirming, the list is rebuilt from page 1, so it shows the
                            // server's current orders for this status.
                            refreshListener.currentPage=1
                            loadOrders(1)
                        } else {
                            showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * 删除订单
     *
     * @param order
     */
    private fun deleteOrder(order: MallOrderListBean) {
        // Builds the same shopid and sb002 request as confirmReceipt and differs only in the
        // action it posts.
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<BaseData>()
        val baseData = BaseData()
        baseData.para1 = order.shopid ?: ""
        baseData.para2 = order.sb002 ?: ""
        bean.basedata = baseData
        bean.signRequest()
        LogUtil.log("==baseBean" + bean)

        // Deletion posts the "OrderStatusDeal" action and reads only code and message from the
        // result.
        ApiClient.getInstance().request("Order", "OrderStatusDeal", bean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(result:  BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // On success the list restarts at page 1 under the current status.
                            refreshListener.currentPage = 1
                            loadOrders(1)
                        } else {
                            showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * 弹出对话框显示服务器返回的二维码
     *
     * @param order
     */
    private fun requestQrCode(order: MallOrderListBean) {
        // The download path is shopid, a hyphen, sb002 and a trailing space; for example shopid
        // "12" and sb002 "A7" give "12-A7 ".
        val qrCodeUrl = order.shopid + "-" + order.sb002 + " "
        val dialog = showLoadingDialog()
        // Goes through HttpClient.download instead of ApiClient, with no signRequest call, and
        // hands back the raw response body.
        HttpClient.download(qrCodeUrl, "", "", "true")
                .subscribe(object : ResponseCallback<ResponseBody>() {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    // The error text is only logged. The user sees a generic network-error toast,
                    // and the loading dialog is closed.
                    override fun onFailure(errorMsg: String?) {
                        LogUtil.log(errorMsg)
                        showShortToast("网络连接错误，请稍后再试")
                        dialog.dismiss()
                    }

                    override fun onSuccess(body: ResponseBody?) {
                        // The loading dialog is closed before the QR dialog opens; when the body
                        // is null, closing it is all that happens.
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        if (body != null) {
                            showQrCode(body)
                        }
                    }

                    // Nothing more is needed at completion, since both the success and failure
                    // paths already close the loading dialog.
                    override fun onFinish() {}
                })
    }

    private fun showQrCode(body: ResponseBody) {
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_my_order_qrcode, null, false)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        val qrCode = view.findViewById<ImageView>(R.id.img_dialog_my_order_qrcode)
        // BitmapFactory.decodeStream returns null if the bytes are not an image, and the ImageView
        // is then left empty. The body is closed once read.
        qrCode.setImageBitmap(body.use { BitmapFactory.decodeStream(it.byteStream()) })
        // No buttons are set, so closing this dialog relies on its being cancelable.
        dialog.show()
    }

}
