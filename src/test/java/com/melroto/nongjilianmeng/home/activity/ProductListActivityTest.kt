/*
 * Drives the product list screen under Robolectric against TestServer, logged in as M0001 before
 * each test. open builds the activity from intent extras, and names reads product names from the
 * list's adapter. reload runs a click and then blocks until the loading dialog hides, so the list
 * it reads is the newly loaded one. The tests cover the category popup, the price and sales sort
 * toggles, search by button and by keyboard, member-grade zones that go straight to their product,
 * and paging to the end followed by pull-to-refresh.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.adapter.ProductListAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductListActivityTest {
    /**
     * Reads TestServer.server when each test instance is constructed, so this runs before setUp's
     * login and before any activity starts.
     */
    init {
        TestServer.server
    }

    @Before
    fun setUp() = TestServer.loginAs("M0001")

    /**
     * All four extras are always set, with classifyno and ClassifyName empty. property defaults to
     * empty, and only zonesByMemberGrade passes "3". setup() takes the activity through create,
     * start and resume, so its first load has already begun when get() returns.
     */
    private fun open(grade: String, property: String = "") = Robolectric.buildActivity(ProductListActivity::class.java,
        Intent().putExtra("classifyno", "").putExtra("ClassifyName", "").putExtra("property", property)
            .putExtra("membergrade", grade)).setup().get()

    /**
     * Reads the adapter's items rather than laid-out rows, so it sees every loaded product,
     * including rows that are off screen.
     */
    private fun names(a: ProductListActivity) =
        (a.findViewById<RecyclerView>(R.id.rv_product_list).adapter as ProductListAdapter).items.map { it.ProductName }

    /** Runs a click and waits for the list that it loads (its loading dialog closes). */
    private fun reload(a: ProductListActivity, click: () -> Unit): List<String> {
        click()
        // Expects the click to have opened a loading dialog. getLatestDialog is the most recent
        // dialog, so once it is hidden the new page has arrived.
        TestServer.await { !ShadowDialog.getLatestDialog().isShowing }
        return names(a)
    }

    private fun popupRows(a: ProductListActivity): RecyclerView {
        // The popup is the latest one the application showed. Its list is measured and laid out by
        // hand at 600×800 so that view holders exist before positions are looked up.
        val rows = shadowOf(a.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_spinner)
        rows.measure(0, 0); rows.layout(0, 0, 600, 800)
        return rows
    }

    private fun label(a: ProductListActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun categorySortAndSearch() {
        val a = open("")
        // The first page arrives asynchronously after setup.
        TestServer.await { names(a).isNotEmpty() }
        assertEquals("商品列表", label(a, R.id.tv_head_title))
        assertEquals(listOf("有机白菜", "胡萝卜", "红富士苹果", "海南香蕉", "土鸡蛋", "散养乌鸡"), names(a))

        // Category popup: "综合" first, then the classes.
        a.findViewById<android.view.View>(R.id.lin_product_list_classif).performClick()
        // The popup is created by the click, so the test waits for it before reading its rows.
        TestServer.await { shadowOf(a.application).latestPopupWindow != null }
        var rows = popupRows(a)
        assertEquals("综合", (rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif)).text)
        // Position 0 is 综合, so position 2 is the second class. Picking it narrows the list to two
        // fruits and writes the class name into the category label.
        assertEquals(listOf("红富士苹果", "海南香蕉"), reload(a) { rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick() })
        assertEquals("时令水果", label(a, R.id.tv_product_list_classif))

        // The first price tap sorts from low to high and the second reverses it. A sales tap then
        // sorts by sales and resets the price label, so only one sort is active at a time.
        assertEquals(listOf("海南香蕉", "红富士苹果"), reload(a) { a.findViewById<android.view.View>(R.id.lin_product_list_price).performClick() })
        assertEquals("价格从低到高排", label(a, R.id.tv_product_list_price))
        assertEquals(listOf("红富士苹果", "海南香蕉"), reload(a) { a.findViewById<android.view.View>(R.id.lin_product_list_price).performClick() })
        assertEquals(listOf("海南香蕉", "红富士苹果"), reload(a) { a.findViewById<android.view.View>(R.id.lin_product_list_sales).performClick() })
        assertEquals("销量从低到高排", label(a, R.id.tv_product_list_sales))
        assertEquals("价格排序", label(a, R.id.tv_product_list_price))

        // "综合" clears category and sort.
        a.findViewById<android.view.View>(R.id.lin_product_list_classif).performClick()
        rows = popupRows(a)
        // Position 0, 综合, brings back all six products and resets the sales label to its default
        // text.
        assertEquals(6, reload(a) { rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }.size)
        assertEquals("销量", label(a, R.id.tv_product_list_sales))

        // A search with one result opens its details.
        a.findViewById<EditText>(R.id.edt_product_list_search).setText("香蕉")
        // With a single match the screen also starts ProductDetailsActivity for it, passing that
        // product's number and shop id.
        assertEquals(listOf("海南香蕉"), reload(a) { a.findViewById<TextView>(R.id.tv_product_list_search).performClick() })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("G004", next.getStringExtra("ProductNo"))
        assertEquals("S002", next.getStringExtra("shopid"))

        // The keyboard's search key searches too.
        val edit = a.findViewById<EditText>(R.id.edt_product_list_search)
        edit.setText("苹果")
        edit.requestFocus()
        // IME_ACTION_SEARCH sent to the field runs the same search as the button.
        assertEquals(listOf("红富士苹果"), reload(a) { edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH) })
    }

    @Test
    fun zonesByMemberGrade() {
        // Each triple is a member grade, the title its zone shows, and the product number of that
        // zone's only product.
        for ((grade, title, goods) in listOf(Triple("M002", "168元专区", "Z168"), Triple("M003", "1980元专区", "Z1980"), Triple("M004", "提货点", "Z004"))) {
            // property "3" plus a grade opens a zone; a fresh activity is built for each grade.
            val a = open(grade, "3")
            TestServer.await { names(a).isNotEmpty() }
            assertEquals(title, label(a, R.id.tv_head_title))
            // The zone's only goods opens at once, with the grade.
            val next = shadowOf(a).nextStartedActivity
            assertEquals(goods, next.getStringExtra("ProductNo"))
            assertEquals(grade, next.getStringExtra("membergrade"))
        }
    }

    @Test
    fun pagingEndsWithNoMoreDataAndRefreshStartsOver() {
        val a = open("")
        // Waits for the full first page of six.
        TestServer.await { names(a).size == 6 }
        val rv = a.findViewById<RecyclerView>(R.id.rv_product_list)
        // Scrolling to the last row only moves the view. settleAtEnd then hands the scroll
        // listeners a final step and an idle state, which is what makes the list ask for page 2.
        rv.scrollToPosition(5)
        TestServer.await { !rv.canScrollVertically(1) }
        settleAtEnd(rv)
        // Page 2 comes back empty, so the toast appears and the six rows stay in place.
        TestServer.await { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())
        assertEquals(6, names(a).size)

        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.refresh_product_list)
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling it
        // directly runs a refresh without the gesture, and the reload must start over from page 1
        // with the same six rows.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        assertEquals(6, reload(a) { (onRefresh.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }.size)
    }
}
