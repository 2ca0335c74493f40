/*
 * Tests the order list screen for M0001. open starts it on the tab named by its "type" extra,
 * bills reads the bill numbers the adapter holds, and reload wraps each tap that refreshes the
 * list and waits until the latest dialog has closed. row measures and lays out the RecyclerView at
 * 480 by 5000 pixels so the rows get view holders that can be clicked; state reads an order's
 * state straight from the store's mall orders. The tests walk the state tabs with pay, confirm and
 * delete, page two tabs on their own, and check a pending order's QR code and details screen.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.activity.settleAtEnd
import com.melroto.nongjilianmeng.mine.adapter.MyOrderAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyOrderActivityTest {
    private val server = TestServer.server

    @Before
    fun setUp() = TestServer.loginAs("M0001")

    private fun open(type: String) =
        Robolectric.buildActivity(MyOrderActivity::class.java, Intent().putExtra("type", type)).setup().get()

    private fun adapter(a: MyOrderActivity) = a.findViewById<RecyclerView>(R.id.rv_my_new_order).adapter as MyOrderAdapter

    private fun bills(a: MyOrderActivity) = adapter(a).items.map { it.sb002 }

    /** Clicks a view (a tab, a dialog button) and waits for the list that it reloads. */
    private fun reload(click: () -> Unit) {
        click()
        // The click is expected to show a dialog; the wait ends once the latest dialog is no
        // longer showing.
        TestServer.await { !ShadowDialog.getLatestDialog().isShowing }
    }

    /** The laid-out row of the order with this bill number. */
    private fun row(a: MyOrderActivity, bill: String): View {
        val rv = a.findViewById<RecyclerView>(R.id.rv_my_new_order)
        // Without an explicit measure and layout no rows are bound; the 5000-pixel height leaves
        // room for all the loaded rows, so the lookup below finds them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 5000)
        // A bill not in the list gives index -1, no view holder, and the !! then fails the test.
        return rv.findViewHolderForAdapterPosition(bills(a).indexOf(bill))!!.itemView
    }

    /**
     * first throws when no stored order has that bill.
     */
    private fun state(bill: String) = server.store().mall.orders.first { it.get("SB002").asString == bill }.get("state").asString

    private fun confirmLatestDialog() = reload {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    /** Scrolls down to the list's end as a user does, and waits for the next page that it loads. */
    private fun scrollToEnd(a: MyOrderActivity) = reload {
        val rv = a.findViewById<RecyclerView>(R.id.rv_my_new_order)
        // Scrolls one list height at a time until the list cannot scroll further down, as a user
        // swiping to the end.
        TestServer.await { rv.scrollBy(0, rv.height); !rv.canScrollVertically(1) }
        settleAtEnd(rv)
    }

    @Test
    fun tabsByStateWithPayConfirmAndDelete() {
        // The Mine tab's "待发货" shortcut lands on the pending tab.
        val a = open("待发货")
        TestServer.await { bills(a).isNotEmpty() }
        assertTrue(a.findViewById<TextView>(R.id.tv_my_new_order_consumption).isSelected)
        assertTrue(bills(a).contains("D1002"))
        // The 待发货 shortcut shows only orders whose potype is 待处理.
        assertTrue(adapter(a).items.all { it.potype == "待处理" })

        reload { a.findViewById<View>(R.id.tv_my_new_order_payment).performClick() }
        assertTrue(adapter(a).items.all { it.potype == "待付款" })
        row(a, "D1007").findViewById<View>(R.id.btn_item_my_order_qfk).performClick()
        val pay = shadowOf(a).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals("1007", pay.getStringExtra("orderid"))
        assertEquals("D1007", pay.getStringExtra("billno"))

        reload { a.findViewById<View>(R.id.tv_my_new_order_Receipt).performClick() }
        assertEquals(View.VISIBLE, row(a, "D1003").findViewById<View>(R.id.lin_item_my_order_trackingno).visibility)
        // A 待处理 row recycled from the 待收货 one shows no logistics row.
        reload { a.findViewById<View>(R.id.tv_my_new_order_consumption).performClick() }
        // D1006's row reuses a view that showed the logistics row on the 待收货 tab, and must hide
        // it.
        assertEquals(View.GONE, row(a, "D1006").findViewById<View>(R.id.lin_item_my_order_trackingno).visibility)
        reload { a.findViewById<View>(R.id.tv_my_new_order_Receipt).performClick() }
        assertEquals(listOf("D1003"), bills(a))
        val confirm = row(a, "D1003").findViewById<TextView>(R.id.btn_item_my_order_qrsh)
        assertEquals("确认收货", confirm.text.toString())
        confirm.performClick()
        confirmLatestDialog()
        // Confirming receipt sets D1003's state to "3" in the store and drops it from the 待收货
        // list.
        assertEquals("3", state("D1003"))
        assertFalse(bills(a).contains("D1003"))

        reload { a.findViewById<View>(R.id.tv_my_new_order_completed).performClick() }
        assertTrue(bills(a).containsAll(listOf("D1003", "D1004")))
        // A row recycled from the 待收货 tab shows the completed status and no logistics row.
        assertEquals("已完成", row(a, "D1004").findViewById<TextView>(R.id.tv_item_my_order_potype).text.toString())
        assertEquals(View.GONE, row(a, "D1004").findViewById<View>(R.id.lin_item_my_order_trackingno).visibility)
        row(a, "D1004").findViewById<View>(R.id.btn_item_my_order_qrsh).performClick()
        confirmLatestDialog()
        // The same button on a completed order deletes it: the store's state becomes "9" and the
        // row leaves the list.
        assertEquals("9", state("D1004"))
        assertFalse(bills(a).contains("D1004"))
    }

    @Test
    fun anotherTabPagesOnFromItsOwnSecondPage() {
        val orders = server.store().mall.orders
        // Deep copies let the finally block restore the exact orders even if an assertion fails.
        val saved = orders.map { it.deepCopy() }
        try {
            // Twelve more unpaid orders give 待付款 a second page.
            val unpaid = orders.first { it.get("SB002").asString == "D1001" }
            // The pattern "D30%02d" gives the bills D3001 to D3012, with orderid 3001 to 3012.
            for (i in 1..12) orders.add(unpaid.deepCopy().apply { addProperty("SB002", "D30%02d".format(i)); addProperty("orderid", 3000 + i) })
            val a = open("全部")
            TestServer.await { bills(a).isNotEmpty() }
            scrollToEnd(a)
            // More than 10 rows after scrolling shows that 全部 loaded a second page.
            assertTrue(bills(a).size > 10)

            reload { a.findViewById<View>(R.id.tv_my_new_order_payment).performClick() }
            // Switching tabs starts again from the first page of 10 rows, not from the page 全部 had
            // reached.
            assertEquals(10, bills(a).size)
            scrollToEnd(a)
            // After scrolling, every unpaid M0001 order, those in state "1", is listed: the twelve
            // copies plus any stored before.
            assertEquals(orders.count { it.get("member").asString == "M0001" && it.get("state").asString == "1" }, bills(a).size)
        } finally {
            orders.clear()
            orders.addAll(saved)
        }
    }

    @Test
    fun pendingOrderShowsItsCodeAndOpensDetails() {
        val a = open("全部")
        TestServer.await { bills(a).isNotEmpty() }
        // The "全部" extra selects the all tab.
        assertTrue(a.findViewById<TextView>(R.id.tv_my_new_order_all).isSelected)
        assertFalse(bills(a).contains("D2001"))

        row(a, "D1002").findViewById<View>(R.id.tv_item_my_order_qrcode).performClick()
        TestServer.await { ShadowDialog.getLatestDialog() is AlertDialog }
        val code = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.img_dialog_my_order_qrcode)
        // "S002-D1002 ": 88 bits, 10 x 10 squares of 8 pixels and a border.
        assertEquals(96, (code.drawable as BitmapDrawable).bitmap.width)

        row(a, "D1002").findViewById<View>(R.id.btn_item_my_order_pj).performClick()
        val details = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets the bill, its shop and its potype as extras.
        assertEquals("D1002", details.getStringExtra("sb002"))
        assertEquals("S002", details.getStringExtra("shopid"))
        assertEquals("待处理", details.getStringExtra("potype"))
    }
}
