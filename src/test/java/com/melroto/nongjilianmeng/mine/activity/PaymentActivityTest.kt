/*
 * Covers paying an order from PaymentActivity, with member balances and orders held in the
 * TestServer store. Each test logs in and opens the screen with an intent naming the caller type,
 * order id, bill number and shop. It waits for the price to load, taps pay, and then checks the
 * next started activity together with the changed balances and order state in the store. Because
 * balances live in the shared store, a balance is read before paying and the check is made against
 * it rather than against a fixed total.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.farm.activity.SmashingEggsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    private val server = TestServer.server

    /**
     * type names the caller; it defaults to MyOrderActivity, and the recharge test passes
     * RechargeActivity.
     */
    private fun open(orderId: String, billNo: String, type: String = "MyOrderActivity") =
        Robolectric.buildActivity(PaymentActivity::class.java, Intent().putExtra("type", type).putExtra("orderid", orderId).putExtra("billno", billNo)
            .putExtra("shopid", "S001")).setup().get()

    private fun text(a: PaymentActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Finds an order in the store by its numeric id; first throws NoSuchElementException when no
     * order has that id.
     */
    private fun order(id: Int) = server.store().mall.orders.first { it.get("orderid").asInt == id }

    @Test
    fun payFromTheChosenBalanceThenGoToMyOrders() {
        TestServer.loginAs("M0001")
        val member = server.store().member("M0001")
        val cash = member.num("cash")
        val a = open("1001", "D1001")
        TestServer.await { text(a, R.id.tv_payment_price).isNotEmpty() }
        assertEquals("￥13.0", text(a, R.id.tv_payment_price))
        // For this member the first payment option is already checked when the screen loads.
        assertTrue(a.findViewById<CheckBox>(R.id.cb_payment_jizhen).isChecked)

        // Switching to the member-card option checks its box, and its label shows the amount to be
        // taken and the balance left after paying.
        a.findViewById<View>(R.id.lin_payment_huiyuanka).performClick()
        assertTrue(a.findViewById<CheckBox>(R.id.cb_payment_huiyuanka).isChecked)
        assertEquals("（-13.0 / 187.00剩余余额)", text(a, R.id.tv_payment_huiyuanka))
        a.findViewById<View>(R.id.tv_payment_zhifu).performClick()
        TestServer.await { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MyOrderActivity::class.java.name, next.component!!.className)
        assertEquals("全部", next.getStringExtra("type"))
        // Paying by member card lowers buycash to the remaining figure the label showed and leaves
        // cash unchanged, while the order's state moves to 2.
        assertEquals("187.00", member.str("buycash"))
        assertEquals(cash, member.num("cash"), 0.0)
        assertEquals("2", order(1001).get("state").asString)
    }

    @Test
    fun aPaidPackageOrderLeadsToTheEgg() {
        TestServer.loginAs("M0001")
        val member = server.store().member("M0001")
        val cash = member.num("cash")
        // Order 1005 is paid with the option checked on load, which takes the amount from cash:
        // 168 less than before.
        val a = open("1005", "D1005")
        TestServer.await { text(a, R.id.tv_payment_price).isNotEmpty() }
        a.findViewById<View>(R.id.tv_payment_zhifu).performClick()
        TestServer.await { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        // This paid order leads to SmashingEggsActivity with its order id rather than to the order
        // list.
        assertEquals(SmashingEggsActivity::class.java.name, next.component!!.className)
        assertEquals("1005", next.getStringExtra("orderid"))
        assertEquals(cash - 168, member.num("cash"), 0.001)
    }

    @Test
    fun aRechargePaysTheAmountShown() {
        TestServer.loginAs("M0001")
        val member = server.store().member("M0001")
        val cash = member.num("cash")
        // deepCopy leaves order 1001 untouched while the copy gets its own id, bill number and
        // state 1, making a separate unpaid order with the same amount.
        val recharge = order(1001).deepCopy().apply {
            addProperty("orderid", 1901); addProperty("SB002", "D1901"); addProperty("state", "1")
        }
        server.store().mall.orders.add(recharge)
        val a = open("1901", "D1901", "RechargeActivity")
        TestServer.await { text(a, R.id.tv_payment_price).isNotEmpty() }
        assertEquals("￥13.0", text(a, R.id.tv_payment_price))
        a.findViewById<View>(R.id.tv_payment_zhifu).performClick()
        TestServer.await { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MyOrderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("2", recharge.get("state").asString)
        // The 13.0 shown comes off cash, and the copy in the store is marked state 2.
        assertEquals(cash - 13, member.num("cash"), 0.001)
        server.store().mall.orders.remove(recharge)
    }

    @Test
    fun payingMoreThanTheBalanceOrAnotherMembersOrderIsRefused() {
        // M0002's balances do not cover order 2001: no option is checked on load, picking either
        // one shows its shortfall toast, and the order stays at state 1.
        TestServer.loginAs("M0002")
        val a = open("2001", "D2001")
        TestServer.await { text(a, R.id.tv_payment_price).isNotEmpty() }
        a.findViewById<View>(R.id.tv_payment_zhifu).performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.lin_payment_jizhen).performClick()
        assertEquals("剩余基珍不足", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.lin_payment_huiyuanka).performClick()
        assertEquals("剩余会员卡不足", ShadowToast.getTextOfLatestToast())
        assertEquals("1", order(2001).get("state").asString)

        TestServer.loginAs("M0001")
        ShadowToast.reset()
        // Opening another member's order as M0001 brings a not-found toast and leaves the price
        // empty, so the wait is on the toast, because no price will appear.
        val other = open("2001", "D2001")
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        assertEquals("", text(other, R.id.tv_payment_price))
    }
}
