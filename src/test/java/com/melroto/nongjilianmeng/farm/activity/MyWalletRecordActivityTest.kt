/*
 * Opens the wallet record screen as M0001 with the title and type extras the Mine tab passes, and
 * checks the rows for types 12 and 01, their order and the withdraw action. open() waits until
 * either rows arrive or the empty image shows, so it also works for a member with no records.
 * Logging in as M0002 partway through changes the member for the last screen only.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.mine.activity.WithdrawActivity
import com.melroto.nongjilianmeng.model.WithdrawalsRecordBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class MyWalletRecordActivityTest {
    @Before
    fun setUp() {
        // Runs before each test, so every screen is opened as M0001.
        TestServer.loginAs("M0001")
    }

    /** Opens the records as the Mine tab does and waits for the first page (or the empty list's image). */
    private fun open(title: String, type: String): Pair<MyWalletRecordActivity, List<WithdrawalsRecordBean>> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyWalletRecordActivity::class.java)
            .putExtra("title", title).putExtra("type", type)
        val activity = Robolectric.buildActivity(MyWalletRecordActivity::class.java, intent).setup().get()
        @Suppress("UNCHECKED_CAST")
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_my_wallet_record).adapter as BaseAdapter<WithdrawalsRecordBean>
        // Either condition ends the wait: a first page with rows, or the empty image for a list
        // with none.
        TestServer.await { adapter.items.isNotEmpty() || activity.findViewById<View>(R.id.img_my_wallet_record).visibility == View.VISIBLE }
        return activity to adapter.items
    }

    @Test
    fun listsTheMembersRecordsOfEachTypeAndWithdrawsFromTheCash() {
        // Type 12 gives two rows, each shown as signed amount and remark, e.g. +1.00 推荐奖励基宝.
        val (jibao, rows) = open("我的基宝", "12")
        assertEquals("我的基宝", jibao.findViewById<TextView>(R.id.tv_head_title).text.toString())
        assertEquals(listOf("+1.00 推荐奖励基宝", "+2.00 养鸡奖励基宝"), rows.map { "${it.amount} ${it.remark}" })
        // The withdraw action is hidden for this type; for type 01 below it is tapped.
        assertEquals(View.GONE, jibao.findViewById<View>(R.id.tv_my_wallet_record_lingqu).visibility)

        val (jizhen, cash) = open("我的基珍", "01")
        assertTrue(cash.any { it.remark == "提现" && it.amount!!.startsWith("-") }) // the withdrawals draw on the cash
        // Rows come newest first: the create dates equal their own descending sort, with a missing
        // date counted as empty.
        assertEquals(cash.map { it.createdate.orEmpty() }.sortedDescending(), cash.map { it.createdate.orEmpty() })
        // Tapping the withdraw action opens WithdrawActivity.
        jizhen.findViewById<View>(R.id.tv_my_wallet_record_lingqu).performClick()
        assertEquals(WithdrawActivity::class.java.name, shadowOf(jizhen).nextStartedActivity.component!!.className)

        TestServer.loginAs("M0002") // whose one withdrawal was rejected: it draws on nothing
        assertEquals(emptyList<String>(), open("我的基珍", "01").second.map { "${it.amount} ${it.remark}" })
    }
}
