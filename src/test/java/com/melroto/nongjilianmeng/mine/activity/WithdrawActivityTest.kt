/*
 * Drives WithdrawActivity and WithdrawalRecordActivity under Robolectric against TestServer's
 * store, with member M0001 logged in and a cash balance of 500.0. Each test sets member fields,
 * opens the screen through openWithdraw so that the balance and the rule page have loaded, then
 * acts through views. It reads the outcome from toasts, view text and the store's member and
 * withdraws records. submit fills amount and code, clicks withdraw and returns the latest toast,
 * so the validation steps can be checked one at a time.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {
    private val store = TestServer.server.store()
    private val member = store.member("M0001")

    @Before
    fun setUp() {
        // Rewrites cash and the four account fields before every test, so a test that changes them
        // (such as removing MS036) leaves no trace for the next one. Login comes after the fields
        // are in place.
        member.set("cash", 500.0)
        for ((k, v) in listOf("MS008" to "13800000001", "MS036" to "", "MS038" to "zhangsan@alipay.example", "MS005" to "张三")) member.set(k, v)
        TestServer.loginAs("M0001")
    }

    private fun openWithdraw(): WithdrawActivity {
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // Returns only once the balance shows 500.0 (setUp's Double as text) and the web view has
        // been given its HTML, so later assertions don't race either load.
        TestServer.await { activity.text(R.id.tv_withdraw_ye) == "500.0" && shadowOf(activity.findViewById<WebView>(R.id.web_withdraw)).lastLoadDataWithBaseURL != null }
        return activity
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun WithdrawActivity.submit(amount: String, code: String = ""): String? {
        findViewById<EditText>(R.id.edt_withdraw_price).setText(amount)
        findViewById<EditText>(R.id.edt_withdraw_code).setText(code)
        findViewById<View>(R.id.btn_withdraw_withdrawal).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun withdrawsToTheChosenAccountAndLeavesTheMoneyPending() {
        val activity = openWithdraw()
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.web_withdraw)).lastLoadDataWithBaseURL.data.contains("每次提现金额最少100元"))
        assertEquals("支付宝 ", activity.text(R.id.tv_withdraw_type))
        assertEquals("张三", activity.text(R.id.tv_withdraw_name))

        // The account screen answers with result code 2 and name/account extras, which the
        // activity then shows with a trailing space.
        activity.findViewById<View>(R.id.lin_withdraw_type).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WithdrawalAccountActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(activity).receiveResult(pick.intent, 2, Intent().putExtra("name", "支付宝").putExtra("account", "张三"))
        assertEquals("张三 ", activity.text(R.id.tv_withdraw_name))

        activity.findViewById<View>(R.id.tv_withdraw_all).performClick()
        assertEquals("500.0", activity.text(R.id.edt_withdraw_price))

        // The disabled button marks the code request; the code is then read from the store for the
        // MS008 number set in setUp, with purpose 6.
        activity.findViewById<View>(R.id.tv_withdraw_code).performClick()
        TestServer.await { !activity.findViewById<View>(R.id.tv_withdraw_code).isEnabled }
        activity.submit("150", store.issuedCode("13800000001", "6"))
        TestServer.await { activity.isFinishing }
        assertEquals("等待审核中！", ShadowToast.getTextOfLatestToast())
        // 500.0 − 150 = 350.0: the amount leaves cash at once, while the new withdraws record
        // stays in state 0.
        assertEquals(350.0, member.num("cash"), 0.001)
        val record = store.withdraws.last()
        assertEquals(listOf("M0001", "3", "0"), listOf("memberno", "reqtype", "state").map { record.get(it).asString })
        assertEquals(150.0, record.get("amount").asDouble, 0.001)
    }

    @Test
    fun theDefaultMethodIsABoundAccountElseUnboundWeChat() {
        // Removing the key, rather than emptying it, checks the default when MS036 is absent. With
        // no account bound, the type falls back to unbound WeChat.
        member.info.remove("MS036")
        for ((k, v) in listOf("MS038" to "", "MS005" to "张三", "MS009" to "", "MS010" to "")) member.set(k, v)
        assertEquals("微信(未绑定)", openWithdraw().text(R.id.tv_withdraw_type))

        for ((k, v) in listOf("MS009" to "6222000011112222", "MS010" to "工商银行 尾号2222")) member.set(k, v)
        val bank = openWithdraw()
        assertEquals("银行卡 ", bank.text(R.id.tv_withdraw_type))
        assertEquals("工商银行 尾号2222", bank.text(R.id.tv_withdraw_name))
        // Empties the bank fields again, so M0001 is left with no bound card.
        for (k in listOf("MS036", "MS009", "MS010")) member.set(k, "")
    }

    @Test
    fun amountMustBeAtLeast100AndAtMostTheBalance() {
        val activity = openWithdraw()
        // Checks in order: an empty amount, 99.99 below 100, 500.01 above the 500.0 balance, and
        // 500, which passes both and fails on the missing code.
        assertEquals("请输入正确金额", activity.submit(""))
        assertEquals("提现金额最小为100", activity.submit("99.99"))
        assertEquals("提现金额大于超过余额", activity.submit("500.01"))
        assertEquals("请输入验证码", activity.submit("500"))
    }

    @Test
    fun recordsShowTheMembersWithdrawalsPageByPage() {
        // Twenty rows with amounts 100 to 119, where a higher i gets a later createdate. With any
        // seeded M0001 rows, mine is the full count expected after paging.
        repeat(20) { i ->
            store.withdraws.add(JsonObject().apply {
                addProperty("rowid", 1000 + i); addProperty("memberno", "M0001"); addProperty("reqtype", "4")
                addProperty("mode", "2"); addProperty("amount", 100 + i); addProperty("state", "1")
                addProperty("createdate", "2022-02-%02d 10:00:00".format(i + 1))
            })
        }
        val mine = store.withdraws.count { it.get("memberno").asString == "M0001" }
        val activity = Robolectric.buildActivity(WithdrawalRecordActivity::class.java, Intent().putExtra("type", "xj")).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_withdraw_record).adapter as BaseAdapter<*>
        TestServer.await { adapter.items.isNotEmpty() }
        assertEquals(20, adapter.items.size)

        // Calls loadPage(2) on the private listener directly, as scrolling to the end would.
        ReflectionHelpers.getField<RefreshLoadListener>(activity, "listener").loadPage(2)
        TestServer.await { adapter.items.size > 20 }
        assertEquals(mine, adapter.items.size)
        // Runs queued main-looper work so the RecyclerView has laid out a child before
        // getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val newest = activity.findViewById<RecyclerView>(R.id.rv_withdraw_record).getChildAt(0)
        // Child 0 is the i = 19 row, which has the latest createdate, shown with two decimals.
        // Mode 2 with state 1 reads as a bank-card withdrawal that has arrived.
        assertEquals("金额：119.00", newest.findViewById<TextView>(R.id.tv_item_withdraw_record_price).text.toString())
        assertEquals("提现到银行卡 已到账", newest.findViewById<TextView>(R.id.tv_item_withdraw_record_remark).text.toString())
    }
}
