/*
 * Exercises refreshList, which shows one page of results in a list: page 1 replaces the shown
 * items, later pages append to them, an empty later page turns off loading more, and an empty
 * first page shows the empty image. JUnit builds a new instance for each test method, so the
 * activity, views, adapter and listener start fresh every time.
 */
package com.melroto.nongjilianmeng.common

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RefreshListTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Starts out refreshing so the test can see refreshList stop the spinner.
     */
    private val refresh = SwipeRefreshLayout(activity).apply { isRefreshing = true }
    private val empty = ImageView(activity)
    private val shown = ArrayList<String>()
    /**
     * bindItem does nothing because only the adapter's items are checked, never its rows.
     */
    private val adapter = object : BaseAdapter<String>(R.layout.item_address_selector) {
        override fun bindItem(holder: BaseViewHolder, item: String) {}
    }
    private val listener = object : RefreshLoadListener(refresh, RecyclerView(activity)) {
        // loadPage is empty because the test feeds every page itself through page().
        override fun loadPage(page: Int) {}
    }

    private fun page(index: Int, items: List<String>) =
        activity.refreshList(index, refresh, empty, items, shown, adapter, refreshLoadListener = listener)

    @Test
    fun pagesAppendUntilAnEmptyPageEndsThem() {
        page(1, listOf("a", "b"))
        assertFalse(refresh.isRefreshing)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(listOf("a", "b"), adapter.items)

        page(2, listOf("c"))
        assertEquals(listOf("a", "b", "c"), adapter.items)

        // An empty page after the first ends paging: a toast appears, hasMore turns false and the
        // three items stay.
        page(3, emptyList())
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())
        assertFalse(listener.hasMore)
        assertEquals(3, adapter.items.size)

        // Refreshing starts over from the first page and allows more again.
        page(1, listOf("d"))
        assertTrue(listener.hasMore)
        assertEquals(listOf("d"), adapter.items)
    }

    @Test
    fun anEmptyFirstPageShowsTheEmptyView() {
        // With no items on page 1 the empty image becomes visible and the list stays empty.
        page(1, emptyList())
        assertEquals(View.VISIBLE, empty.visibility)
        assertTrue(adapter.items.isEmpty())
    }
}
