/*
 * Covers MainActivity's home tab: the login overlay when logged out and, for a logged-in member,
 * the ad carousel, winners banner, categories, shortcut row and product grid, with the screens
 * their taps open. open() waits for the grid's first products. homeScroll lays out the scroll view
 * so the lists inside it create rows, and opens() taps a view and returns the class of the screen
 * started and its extras as a map.
 */
package com.melroto.nongjilianmeng.home

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.NoScrollViewPager
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.TestServer.quiet
import com.melroto.nongjilianmeng.home.activity.ProductDetailsActivity
import com.melroto.nongjilianmeng.home.activity.ProductListActivity
import com.melroto.nongjilianmeng.home.activity.StoreListActivity
import com.melroto.nongjilianmeng.home.activity.row
import com.melroto.nongjilianmeng.login.LoginActivity
import com.melroto.nongjilianmeng.util.ui.LoadMoreScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /** MainActivity as the app opens it, with the home tab's products shown. */
    private fun open(): MainActivity = TestServer.openMain()
        .also { activity -> TestServer.await { activity.list(R.id.rv_home_productList).adapter!!.itemCount > 0 } }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The home tab's scroll view, laid out on a screen 480 wide and [height] high. */
    private fun Activity.homeScroll(height: Int): LoadMoreScrollView {
        val scroll = findViewById<LoadMoreScrollView>(R.id.loadM_home)
        // Until measured and laid out, the scroll view and its lists have no size and no row
        // views; the height chosen decides how much of the grid is on screen.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 480, height)
        return scroll
    }

    /** Taps [view] and returns the class and extras of the screen it opens. */
    private fun Activity.opens(view: View): Pair<String, Map<String, Any?>> {
        view.performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
        // screen its own tap opened.
        val next = shadowOf(this).nextStartedActivity
        val extras = next.extras
        // A tap with no extras gives an empty map rather than null, so comparisons need no null
        // case.
        return next.component!!.className to (extras?.keySet()?.associateWith { extras.get(it) } ?: emptyMap())
    }

    @Test
    fun loggedOutTheOverlayAsksToLogIn() {
        val activity = open()
        val overlay = activity.findViewById<View>(R.id.view_home_notLogin)
        // This test logs no member in, so the overlay covers the home tab and no categories are
        // loaded.
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(0, activity.list(R.id.rv_home_classif).adapter!!.itemCount)
        overlay.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您还未登录，请登录", shadowOf(dialog).message.toString())
        // In this dialog the negative button is the one that goes to login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling runs the click's queued work so the start of LoginActivity is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsAdsWinnersCategoriesAndProductsAndOpensTheirScreens() {
        TestServer.loginAs("M0001")
        val activity = open()
        // Categories and products arrive by separate requests; this waits for the categories and
        // for no loading dialog to be showing.
        TestServer.await { activity.list(R.id.rv_home_classif).adapter!!.itemCount > 0 && quiet() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_home_notLogin).visibility)
        // Two ads: the carousel has two pages and the indicator row has one child per page.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vp_home).adapter!!.count)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.lin_vp_home).childCount)
        assertTrue(activity.findViewById<TextView>(R.id.tv_banner).text.startsWith("("))
        assertEquals(4, activity.list(R.id.rv_home_classif).adapter!!.itemCount) // 全部 and three classes
        assertEquals(6, activity.list(R.id.rv_home_productList).adapter!!.itemCount)
        activity.homeScroll(800)
        assertEquals(6, activity.list(R.id.rv_home_productList).childCount) // the grid is laid out whole, not one row

        val top = activity.list(R.id.rv_home_classif_top)
        // The shortcut row has eight entries; row() reaches an entry's view by position.
        assertEquals(8, top.adapter!!.itemCount)
        row(top, 4).performClick() // 鱼场
        assertEquals("敬请期待!", ShadowToast.getTextOfLatestToast())
        // Shortcut row 2 opens StoreListActivity.
        assertEquals(StoreListActivity::class.java.name, activity.opens(row(top, 2)).first)
        // The search field opens ProductListActivity with classifyno, ClassifyName, property and
        // membergrade all empty.
        assertEquals(ProductListActivity::class.java.name to mapOf("classifyno" to "", "ClassifyName" to "", "property" to "", "membergrade" to ""),
            activity.opens(activity.findViewById(R.id.tv_home_search)))
        // The two grade images open the same list filtered by grade, M002 for img_home_168 and
        // M003 for img_home_1980.
        assertEquals("M002", activity.opens(activity.findViewById(R.id.img_home_168)).second["membergrade"])
        assertEquals("M003", activity.opens(activity.findViewById(R.id.img_home_1980)).second["membergrade"])
        // The first product in the grid opens ProductDetailsActivity with its product number,
        // G001.
        val details = activity.opens(row(activity.list(R.id.rv_home_productList), 0))
        assertEquals(ProductDetailsActivity::class.java.name, details.first)
        assertEquals("G001", details.second["ProductNo"])

        // The farm entry starts no screen: it switches MainActivity's pager to page 1 and sets the
        // farm title.
        row(top, 1).performClick() // 农场
        assertEquals(1, activity.findViewById<NoScrollViewPager>(R.id.vp_main_home).currentItem)
        assertEquals("农场", activity.findViewById<TextView>(R.id.tv_head_title).text.toString())
        // Waits until the farm tab's requests have answered, leaving no loading dialog showing.
        TestServer.await { quiet() }
    }

    @Test
    fun aRecreatedViewShowsTheAdsInItsOwnCarousel() {
        val activity = open()
        val fm = activity.supportFragmentManager
        val home = fm.fragments.first { it is HomeFragment }
        // Detaching and attaching destroys the fragment's view and builds a new one while the
        // fragment itself stays.
        fm.beginTransaction().detach(home).commitNow()
        fm.beginTransaction().attach(home).commitNow()
        // The new view sends its requests again, so the test waits for products and for no loading
        // dialog.
        TestServer.await { activity.list(R.id.rv_home_productList).adapter!!.itemCount > 0 && quiet() }
        // The recreated carousel shows both ads and exactly two indicators.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vp_home).adapter?.count)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.lin_vp_home).childCount)
    }

    @Test
    fun aCategoryFiltersTheGridAndTheLastPageSaysSo() {
        TestServer.loginAs("M0001")
        val activity = open()
        val classes = activity.list(R.id.rv_home_classif)
        TestServer.await { classes.adapter!!.itemCount > 0 && quiet() }
        // Selecting this category reloads the grid with its two products.
        row(classes, 2).performClick() // 时令水果
        val grid = activity.list(R.id.rv_home_productList)
        TestServer.await { grid.adapter!!.itemCount == 2 && quiet() }

        // A 300-high screen scrolled far past its end reaches the bottom, which asks for the next
        // page; that page is empty, so the toast appears and the grid keeps its two products.
        activity.homeScroll(300).scrollTo(0, 100_000)
        TestServer.await { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())
        assertEquals(2, grid.adapter!!.itemCount)
    }
}
