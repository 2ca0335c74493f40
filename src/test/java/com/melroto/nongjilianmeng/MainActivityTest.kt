/*
 * Robolectric tests that open MainActivity through TestServer. They check that tabs other than
 * home ask a logged-out user to log in, that tab clicks switch page, title and selected state,
 * that the RxBus "Main" event moves to the farm page, and that back needs a second press within
 * three seconds to exit.
 */
package com.melroto.nongjilianmeng

import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.login.LoginActivity
import com.melroto.nongjilianmeng.util.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun MainActivity.title() = findViewById<TextView>(R.id.tv_head_title).text.toString()

    private fun MainActivity.page() = findViewById<NoScrollViewPager>(R.id.vp_main_home).currentItem

    @Test
    fun everyTabButHomeAsksToLogInFirst() {
        val activity = TestServer.openMain()
        // The farm, cart and mine tabs each raise a login dialog while no one is logged in.
        for (tab in listOf(R.id.lin_main_farm, R.id.lin_main_cart, R.id.lin_main_mine)) {
            activity.findViewById<View>(tab).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("您还未登录，请登录", shadowOf(dialog).message.toString())
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Runs the work queued on the main looper so the start of LoginActivity has happened
            // before it is checked.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each loop pass sees only its
            // own start. The page and title checks after it show the tab did not switch.
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertEquals(0, activity.page())
            assertEquals("农基联盟", activity.title())
        }
    }

    @Test
    fun switchesTabsWithTheirTitlesAndGoesToTheFarmOnTheMainEvent() {
        TestServer.loginAs("M0001")
        val activity = TestServer.openMain()
        val tabs = listOf(R.id.lin_main_cart to "购物车", R.id.lin_main_mine to "个人中心", R.id.lin_main_home to "农基联盟")
        // Pairs page indexes 2, 3 and 0 with the cart, mine and home tabs, clicked in that order.
        for ((index, tab) in listOf(2, 3, 0).zip(tabs)) {
            activity.findViewById<View>(tab.first).performClick()
            assertEquals(index, activity.page())
            assertEquals(tab.second, activity.title())
            // The active tab is marked by the selected state of its second child.
            assertTrue(activity.findViewById<android.view.ViewGroup>(tab.first).getChildAt(1).isSelected)
        }
        // The "Home" type on the "Main" channel lands on page 1, the farm page, and selects the
        // farm tab.
        RxBus.getInstance().post("Main", mapOf("type" to "Home"))
        assertEquals(1, activity.page())
        assertEquals("农场", activity.title())
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.lin_main_farm).getChildAt(1).isSelected)
        TestServer.await { TestServer.quiet() } // the farm tab's request
    }

    @Test
    fun backAsksForASecondPressWithinThreeSeconds() {
        val activity = TestServer.openMain()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.exitPending)
        // Advancing the clock by three seconds runs the delayed reset of exitPending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(activity.exitPending)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.exitPending) // asked again instead of exiting
        // The second press came after the window closed, so the activity is still running.
        assertFalse(activity.isFinishing)
    }
}
