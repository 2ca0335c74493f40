/*
 * Tests the write-off screen of shop S001, kept by M0002: listing orders by state, consuming an
 * order by scanning its code, and refusing codes that are already consumed or that belong to
 * another shop. The store's mall orders are shared, so openShop deep-copies them before changing
 * D1006, and restoreOrders puts the copies back. read turns each row into "buyer label
 * first-goods" text, rows waits until that list shows a goods name or is empty, and scan answers
 * the scanner through receiveResult.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.huawei.hms.ml.scan.HmsScan
import com.melroto.nongjilianmeng.MyApplication
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.home.activity.row
import com.melroto.nongjilianmeng.mine.adapter.WriteOffAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WriteOffActivityTest {
    private val orders = TestServer.server.store().mall.orders
    private lateinit var saved: List<JsonObject>

    private fun order(billNo: String) = orders.first { it.get("SB002").asString == billNo }

    /** Shop S001's keeper (M0002 runs a shop) as the Mine tab leaves it; D1006 (S001, 张三's package) paid and not consumed. */
    @Before
    fun openShop() {
        // Deep copies, because tests change state on the order objects in place.
        saved = orders.map { it.deepCopy() }
        order("D1006").addProperty("state", "2")
        TestServer.loginAs("M0002")
        MyApplication.getAppContext()!!.prefer.edit().putString("ShopID", "S001").commit()
        // Granted up front, because scan expects the tap to start the scanner straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun restoreOrders() {
        orders.clear()
        orders.addAll(saved)
    }

    /** Each row's buyer, label and first goods name. */
    private fun read(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { i ->
        row(rv, i).run {
            val inner = findViewById<RecyclerView>(R.id.rv_item_write_off)
            listOf(R.id.tv_item_write_off_NickName, R.id.tv_item_write_off_Payment).joinToString(" ") { findViewById<TextView>(it).text }
                .plus(" " + row(inner, 0).findViewById<TextView>(R.id.tv_item_my_order_item_sbp005).text)
        }
    }

    /** The rows once the list shows one for [goods] (or is empty, for null). */
    private fun rows(rv: RecyclerView, goods: String?): List<String> {
        TestServer.await { if (goods == null) rv.adapter!!.itemCount == 0 else read(rv).any { it.endsWith(goods) } }
        return read(rv)
    }

    /** Taps scan, and delivers the scanner's result for [code]; waits for the answer's toast. */
    private fun WriteOffActivity.scan(code: String) {
        // Cleared first, so the await below can only be met by the toast from this scan.
        ShadowToast.reset()
        findViewById<View>(R.id.btn_write_off_scan).performClick()
        val scanner = shadowOf(this).nextStartedActivityForResult
        // The scanner is started with request code 103 and answered with an HmsScan of the code
        // text under SCAN_RESULT.
        assertEquals(103, scanner.requestCode)
        shadowOf(this).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", HmsScan(code)))
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun scansAMembersOrderCodeAndConsumesItOnce() {
        val shop = Robolectric.buildActivity(WriteOffActivity::class.java).setup().get()
        val rv = shop.findViewById<RecyclerView>(R.id.rv_write_off)
        assertTrue(rows(rv, "1980元会员套餐").contains("张三 【待消费】 1980元会员套餐"))
        // The consumption tab starts empty and shows img_write_off.
        shop.findViewById<View>(R.id.tv_write_off_consumption).performClick()
        rows(rv, null)
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.img_write_off).visibility)

        // The code is the shop ID, a dash, the SB002 bill number and a trailing space. Consuming
        // moves D1006 from state 2 to 3, and the order now shows in this tab as 【已消费】.
        shop.scan("S001-D1006 ")
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("张三 【已消费】 1980元会员套餐"), rows(rv, "1980元会员套餐"))
        assertEquals("3", order("D1006").get("state").asString)

        // On the payment tab the consumed order is gone, and scanning it again is answered with
        // 订单已核销.
        shop.findViewById<View>(R.id.tv_write_off_payment).performClick()
        TestServer.await { read(rv).none { it.endsWith("1980元会员套餐") } }
        shop.scan("S001-D1006 ")
        assertEquals("订单已核销", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRowWithoutGoodsShowsNoneOfTheOrderBeforeIt() {
        val shop = Robolectric.buildActivity(WriteOffActivity::class.java).setup().get()
        val rv = shop.findViewById<RecyclerView>(R.id.rv_write_off)
        rows(rv, "1980元会员套餐")
        val adapter = rv.adapter as WriteOffAdapter
        // The row is bound again, now to an order whose detail list is null.
        adapter.items = listOf(adapter.items[0].copy(detail = null))
        // The ?: 0 accepts either no inner adapter or an empty one.
        assertEquals(0, row(rv, 0).findViewById<RecyclerView>(R.id.rv_item_write_off).adapter?.itemCount ?: 0)
    }

    @Test
    fun aCodeOfAnotherShopsOrderIsRefused() {
        val shop = Robolectric.buildActivity(WriteOffActivity::class.java).setup().get()
        val state = order("D1002").get("state").asString
        // S002 doesn't match the ShopID S001 saved in openShop, so the order is refused and its
        // state left unchanged.
        shop.scan("S002-D1002 ")
        assertEquals("不是本店订单", ShadowToast.getTextOfLatestToast())
        assertEquals(state, order("D1002").get("state").asString)
    }
}
