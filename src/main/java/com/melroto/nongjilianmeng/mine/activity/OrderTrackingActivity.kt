/*
 * Shows the courier traces for one shipment. initView reads the tracking number and company code
 * from the intent, displays the number, calls queryTraces, and attaches the list adapter.
 * queryTraces sends both values as ShipperCode and LogisticCode in a signed
 * "Order"/"KdOrderTraces" request. On code 0, a non-empty trace list fills the adapter and the
 * shipper-name label, while an empty list only reveals the reason view. Other codes and failures
 * show a toast.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.OrderTrackingAdapter
import com.melroto.nongjilianmeng.model.KdOrderTracesBean
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable

class OrderTrackingActivity : BaseActivity() {
    /**
     * Set from the "trackingno" extra in initView. queryTraces reads this field, so it must be
     * assigned before that call.
     */
    private var trackingNo: String = ""
    private var companyCode: String = ""

    /**
     * Created lazily on first access, either when initView attaches it to the RecyclerView or when
     * onSuccess sets items. Both paths use this same instance.
     */
    private val adapter: OrderTrackingAdapter by lazy { OrderTrackingAdapter(R.layout.layout_item_tool_order_tracking) }

    @Keep
    data class KdOrderTraces(var ShipperCode: String = "", var LogisticCode: String = "")

    private fun queryTraces() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        /**
         * This query travels in dataList rather than basedata, unlike the member request.
         */
        baseBean.dataList = KdOrderTraces().apply {
            ShipperCode = companyCode
            LogisticCode = trackingNo
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Order", "KdOrderTraces", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<KdOrderTracesBean>>(this, dialog) {

                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(bean: BaseResultBean<KdOrderTracesBean>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        bean.data.run {
                            // Traces is asserted non-null here. A non-empty list replaces the
                            // adapter items and sets the shipper label. An empty list leaves the
                            // list and the label untouched and shows the reason view.
                            if (Traces!!.size > 0) {

                                adapter.items = Traces!!
                                findViewById<TextView>(R.id.tv_order_tracking_fastvend).text = "快递公司：${bean.data.ShipperName}"
                            } else {
                                findViewById<TextView>(R.id.tv_order_tracking_Reason).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }
            })
    }

    override fun initView() {
        findViewById<View>(R.id.img_head_left).run {
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_head_title).run {
            text = "订单跟踪"
        }
        // Both extras are read before queryTraces, which sends them to the server. The caller must
        // supply "trackingno" and "fastcompanycode".
        trackingNo = intent.getStringExtra("trackingno")
        companyCode = intent.getStringExtra("fastcompanycode")

        findViewById<TextView>(R.id.tv_order_tracking_trackingno).text = "快递单号：$trackingNo"
        // The request starts before the RecyclerView receives the adapter. Because onSuccess
        // writes to the same lazy adapter instance, results appear in the list whichever step
        // finishes first.
        queryTraces()

        findViewById<RecyclerView>(R.id.rv_order_tracking).apply {
            layoutManager = LinearLayoutManager(this@OrderTrackingActivity)
            adapter = this@OrderTrackingActivity.adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_tracking)
    }

}
