/*
 * Shows a shop's orders in a paged, pull-to-refresh list filtered by one of three tabs, and lets
 * the user scan a QR code to write off an order. A tab click stores the order type "1", "2" or "3"
 * in orderType and reloads page 1; loadOrders sends ShopID, that type and the page to
 * Order/ShopOrderList and hands the result to refreshList together with orders, adapter and
 * listener. The scan button requests camera and storage permissions and starts the HMS scanner
 * under scanRequestCode. onActivityResult passes the scanned text to verifyBill, which posts it to
 * Shop/VerifyBill and reloads the first page when the result code is 0.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.Keep
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.ShopID
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.WriteOffAdapter
import com.melroto.nongjilianmeng.model.AppUserLoginBean
import com.melroto.nongjilianmeng.model.ShopOrderListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_write_off.*

import java.io.FileNotFoundException

/**
 * 核销专区
 */
class WriteOffActivity : BaseActivity() {

    /**
     * Filter sent as para2 on every list request; it starts as "1", the same value the first tab
     * sets.
     */
    private var orderType = "1"
    /**
     * Shared list handed to refreshList with adapter on every successful page load, so it persists
     * across pages and tab switches.
     */
    private val orders = ArrayList<ShopOrderListBean>()

    private val adapter by lazy { WriteOffAdapter(R.layout.item_rv_shop_order) }

    /**
     * Assigned in initView; reading it before that throws, and both result handlers read it.
     */
    private lateinit var listener: RefreshLoadListener

    @SuppressLint("CheckResult")
    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "核销专区"

        rv_write_off.layoutManager = LinearLayoutManager(this)
        rv_write_off.adapter = adapter

        // Paging from the refresh view goes through loadOrders, so later pages keep the current
        // orderType.
        listener = object : RefreshLoadListener(refresh_write_off, rv_write_off) {
            override fun loadPage(page: Int) {
                loadOrders(page)
            }
        }
        //切换
        tv_write_off_all.setOnClickListener {
            (it as TextView).selectTab(view_write_off_all)
            // The type must be set before loadOrders, because loadOrders reads orderType when it
            // builds the request.
            setOrderType("1")
            loadOrders(1)
        }

        tv_write_off_payment.setOnClickListener {
            (it as TextView).selectTab(view_write_off_payment)
            setOrderType("2")
            loadOrders(1)
        }

        tv_write_off_consumption.setOnClickListener {
            (it as TextView).selectTab(view_write_off_consumption)
            setOrderType("3")
            loadOrders(1)
        }

        loadOrders(1)

        btn_write_off_scan.setOnClickListener {
            // Runtime permissions exist only from API 23; on older versions this click starts
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissions(this).request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                    // RxPermissions emits true only when every requested permission is granted;
                    // one denial shows the settings dialog.
                    if (!it) {
                        this@WriteOffActivity.showPermissionDialog()
                    } else {
                        // The result returns to onActivityResult under scanRequestCode.
                        ScanUtil.startScan(
                                this@WriteOffActivity,
                                scanRequestCode, HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create()
                        )
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; a null intent or a missing SCAN_RESULT parcel simply skips
        // verification.
        if (requestCode == scanRequestCode) {
            data?.let {
                val hmsScan = it.getParcelableExtra<HmsScan>("SCAN_RESULT")
                hmsScan?.let {
                    try {
                        val value = it.originalValue
                        LogUtil.log("====value=$value")
                        verifyBill(value)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }


    /**
     * Same code is passed to startScan and matched in onActivityResult; outside code can read it
     * but only this class can set it.
     */
    var scanRequestCode = 103
        private set

    /**
     * Both flags are always true; ScanData is the raw scanned text and ShopID is the shared shop
     * number.
     */
    private fun buildVerifyBill(value: String): VerifyBill{
        return VerifyBill(
                true,
                true,
                value,
                ShopID
        )
    }

    private fun verifyBill(value: String) {
        val dialog = showLoadingDialog()

        // The payload goes in dataList here, whereas loadOrders fills basedata instead;
        // signRequest runs only after the payload is set.
        val baseRequestBean = BaseRequestBean<VerifyBill>()
        baseRequestBean.dataList = buildVerifyBill(value)
        baseRequestBean.signRequest()


        LogUtil.log("==baseBean$baseRequestBean")
        ApiClient.getInstance().request("Shop", "VerifyBill", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<AppUserLoginBean>>(this, dialog) {
                    override fun onSuccess(result: BaseResultBean<AppUserLoginBean>) {
                        LogUtil.log(result.toString())
                        // Code 0 means success; any other code shows the server's message and
                        // leaves the list unchanged.
                        if (result.code == 0) {
                            showShortToast("核销成功")
                            // The listener's page counter is reset to 1 so that later paging
                            // continues from the freshly loaded first page.
                            listener.currentPage = 1
                            loadOrders(1)
                        } else {
                            showShortToast(result.message)
                        }
                    }

                    override fun onSubscribed(d: Disposable) {
                        // Subscription kept in the activity's disposables, as in loadOrders.
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }
                })

    }


    /**
     * Dialog cannot be dismissed by back or outside touch; only its two buttons close it, and the
     * positive one opens settings first.
     */
    private fun showPermissionDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null, false)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        //设置提示内容
        val tvContent = view.findViewById<TextView>(R.id.tv_dialog_permission_content)
        tvContent.text = "请授予相机和相册权限"
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        view.findViewById<Button>(R.id.btn_dialog_permission_positive).setOnClickListener {
            openAppSettings()
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btn_dialog_permission_negative).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Opens this app's system details page through a "package:" URI built from packageName;
     * NEW_TASK starts it in its own task.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_off)
    }

    /**
     * Example: after the second tab is tapped, this sends para1 = ShopID, para2 = "2", pageindex =
     * 1, pagesize = 10.
     */
    private fun loadOrders(pageIndex: Int) {
        val dialog = showLoadingDialog()

        val baseRequestBean = BaseRequestBean<ShopOrderListBean>()
        val baseData = BaseData()
        baseData.para1 = ShopID
        baseData.para2 = orderType
        baseData.pageindex = pageIndex
        baseData.pagesize = 10
        baseRequestBean.basedata = baseData
        baseRequestBean.signRequest()


        LogUtil.log("==baseBean$baseRequestBean")
        ApiClient.getInstance().request("Order", "ShopOrderList", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<ShopOrderListBean>>>(this, dialog) {
                    override fun onSuccess(result: BaseResultBean<ArrayList<ShopOrderListBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // refreshList gets the page number, the refresh view, img_write_off,
                            // the returned data, the shared orders list, adapter and listener.
                            this@WriteOffActivity.refreshList(pageIndex, refresh_write_off, img_write_off, result.data, orders, adapter, refreshLoadListener = listener)
                        } else {
                            showShortToast(result.message)
                        }
                    }

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }
                })

    }

    /**
     * Changes only the filter; callers must call loadOrders themselves to refresh the list.
     */
    fun setOrderType(orderType: String) {
        this.orderType = orderType
    }

    /**
     * The receiver is the tapped label and tabSelected its indicator. For example, tapping the
     * second tab selects tv_write_off_payment, deselects the other two labels, and turns
     * view_write_off_payment yellow and the others white.
     */
    fun TextView.selectTab(tabSelected: View) {
        listOf(tv_write_off_all,
                tv_write_off_payment,
                tv_write_off_consumption).forEach {
            // Compares each label with the receiver, so only the tapped label stays selected.
            if (it == this) {
                isSelected = true
            } else {
                it.isSelected = false
            }
        }
        listOf(
                view_write_off_all,
                view_write_off_payment,
                view_write_off_consumption).forEach {
            if (it == tabSelected) {
                it.setBackgroundResource(R.drawable.shape_circle_yellow)
            } else {
                it.setBackgroundResource(R.drawable.shape_circle_white)
            }

        }
    }

    @Keep
    data class VerifyBill
        constructor(var IsEncryption: Boolean = true,
                    var IsHasTimeStamp: Boolean = true,
                    //二维码扫描值
                    var ScanData: String = "",
                    //商家编号
                    var ShopID:String = ""
        )
}
