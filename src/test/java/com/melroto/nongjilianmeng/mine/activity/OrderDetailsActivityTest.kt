/*
 * Checks the order details screen for order D1003 and the tracking screen it links to, against the
 * shared TestServer data as member M0001. The details screen is built from an intent that carries
 * the order number, shop id and status. Its fields are read once the recommended-products list has
 * loaded. The logistics entry's intent is then reused as-is to build the tracking screen.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.adapter.ProductListAdapter
import com.melroto.nongjilianmeng.mine.adapter.OrderDetailsAdapter
import com.melroto.nongjilianmeng.mine.adapter.OrderTrackingAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderDetailsActivityTest {
    /**
     * Reading TestServer.server here makes its initialisation run when the test instance is
     * created, before setUp logs in.
     */
    init {
        TestServer.server
    }

    @Before
    fun setUp() = TestServer.loginAs("M0001")

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun addressGoodsAmountsStateRecommendationsAndTracking() {
        val a = Robolectric.buildActivity(OrderDetailsActivity::class.java, Intent().putExtra("sb002", "D1003")
            .putExtra("shopid", "S002").putExtra("potype", "待收货")).setup().get()
        val recommended = a.findViewById<RecyclerView>(R.id.rv_order_details_productList)
        // The recommended products serve as the load signal, and the fields below are read
        // straight after it with no waits of their own.
        TestServer.await { (recommended.adapter as ProductListAdapter?)?.items?.isNotEmpty() == true }
        assertEquals("待收货", text(a, R.id.tv_order_details_potype))
        assertEquals("张三", text(a, R.id.tv_order_details_addressName))
        assertEquals("13800000001", text(a, R.id.tv_order_details_addressPhone))
        assertEquals("浙江省杭州市西湖区文三路1号", text(a, R.id.tv_order_details_OnLineAddressDetail))
        assertEquals("果香园", text(a, R.id.tv_order_details_shopname))
        // The order's goods are compared by their SBP005 values, and this order has one item.
        assertEquals(listOf("海南香蕉"), (a.findViewById<RecyclerView>(R.id.rv_order_details).adapter as OrderDetailsAdapter).items.map { it.SBP005 })
        // The third total is the sum of the first two with the currency sign added: 15.8 + 5.0 =
        // 20.8.
        assertEquals(listOf("15.8", "5.0", "￥20.8"), listOf(R.id.tv_order_details_SB023, R.id.tv_order_details_SB028, R.id.tv_order_details_SB029).map { text(a, it) })
        assertEquals("订单编号    D1003", text(a, R.id.tv_order_details_SB002))
        // This line matches the newest trace in the tracking list checked at the end.
        assertEquals("【杭州】派送中", text(a, R.id.tv_order_details_paijian))
        assertEquals(6, (recommended.adapter as ProductListAdapter).items.size)

        a.findViewById<View>(R.id.rel_order_details_wuliu).performClick()
        val tracking = shadowOf(a).nextStartedActivity
        assertEquals(OrderTrackingActivity::class.java.name, tracking.component!!.className)
        // The tracking number travels as the trackingno extra, and the same intent builds
        // OrderTrackingActivity below.
        assertEquals("SF1003", tracking.getStringExtra("trackingno"))

        // The courier's traces for that tracking number.
        val t = Robolectric.buildActivity(OrderTrackingActivity::class.java, tracking).setup().get()
        val traces = t.findViewById<RecyclerView>(R.id.rv_order_tracking).adapter as OrderTrackingAdapter
        // The traces load asynchronously, so the adapter must hold items before they are compared
        // in order.
        TestServer.await { traces.items.isNotEmpty() }
        assertEquals("快递单号：SF1003", text(t, R.id.tv_order_tracking_trackingno))
        assertEquals("快递公司：顺丰速运", text(t, R.id.tv_order_tracking_fastvend))
        assertEquals(listOf("【杭州】已揽收", "【杭州】到达西湖营业点", "【杭州】派送中"), traces.items.map { it.AcceptStation })
    }
}
