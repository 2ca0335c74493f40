/*
 * Opens the egg screen for paid order 1006 as M0001, taps the egg and checks the prize shown, the
 * prize stored on the order and the hen added to the member. A second tap on the same order must
 * be refused. The hen count is read before opening, so the check holds whatever other tests did.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.model.LotteryBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmashingEggsActivityTest {
    private val server = TestServer.server

    @Test
    fun thePaidPackageOrdersEggShowsItsDrawOnce() {
        TestServer.loginAs("M0001")
        // Read before the draw so the later check can expect exactly one more.
        val hens = server.store().member("M0001").num("hen")
        val activity = Robolectric.buildActivity(SmashingEggsActivity::class.java, Intent().putExtra("orderid", "1006")).setup().get()
        val result = activity.findViewById<View>(R.id.rel_dialog_smashing_eggs)
        // Tapping the egg sends the draw; the result panel becomes visible when the answer
        // arrives.
        activity.findViewById<View>(R.id.gif_smashing_eggs).performClick()
        TestServer.await { result.visibility == View.VISIBLE }
        assertEquals("恭喜您获得", activity.findViewById<TextView>(R.id.tv_dialog_smashing_eggs).text.toString())
        @Suppress("UNCHECKED_CAST")
        val prizes = (activity.findViewById<RecyclerView>(R.id.rv_dialog_smashing_eggs).adapter as BaseAdapter<LotteryBean>).items
        assertEquals(listOf("散养母鸡1只"), prizes.map { it.LotteryResult })
        // The prize is stored on order 1006 itself, and the second tap below is refused for that
        // order.
        assertEquals("散养母鸡1只", server.store().mall.orders.first { it.get("orderid").asInt == 1006 }
            .getAsJsonObject("lottery").get("LotteryResult").asString)
        assertEquals(hens + 1, server.store().member("M0001").num("hen"), 0.0) // the hen is the member's

        // A second draw on the same order answers with a toast instead of a prize.
        activity.findViewById<View>(R.id.gif_smashing_eggs).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("该订单已砸过金蛋", ShadowToast.getTextOfLatestToast())
    }
}
