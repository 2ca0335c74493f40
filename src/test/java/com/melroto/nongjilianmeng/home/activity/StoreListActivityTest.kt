/*
 * Tests the store picker. With saved coordinates it lists pickup points nearest first, with their
 * distances and star counts. It reports the end of paging, filters by a search word, and returns
 * the tapped store with result code 8. A second test clears the saved preferences and still
 * expects all four stores from a search. Star counts and the page loader are read from private
 * fields through ReflectionHelpers.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.util.ui.StarView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StoreListActivityTest {
    /**
     * Touches TestServer.server before any activity in this test is built.
     */
    init {
        TestServer.server
    }

    @Test
    fun nearestStoresWithStarsSearchPageAndPickOne() {
        // No AMap fix under Robolectric: the coordinates saved by an earlier fix are used.
        RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE).edit()
            .putString("longitude", "120.2000").putString("latitude", "30.2000").commit()
        // Opened with type select; the final steps show that a row tap then returns the store as a
        // result.
        val activity = Robolectric.buildActivity(StoreListActivity::class.java,
            Intent().putExtra("type", "select")).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_shop_list)
        // Tapping search while the field is empty lists the stores.
        activity.findViewById<TextView>(R.id.tv_shop_list_search).performClick()
        TestServer.await { rv.adapter!!.itemCount > 0 }

        // The pickup points ("02") nearest first, with the distance the stand-in computed.
        assertEquals(listOf("滨江提货点", "西湖提货点", "海曙提货点", "玄武提货点"),
            (0 until rv.adapter!!.itemCount).map { text(rv, it, R.id.tv_item_store_shopName) })
        // Distance of the nearest store from 120.2000, 30.2000, shown with two decimals and the km
        // suffix.
        assertEquals("1.47km", text(rv, 0, R.id.tv_item_store_distance))
        assertEquals(2, stars(rv, 0)) // upnum 35
        assertEquals(5, stars(rv, 1)) // upnum 95

        // Page 2 is empty: no more data.
        ReflectionHelpers.getField<com.melroto.nongjilianmeng.util.RefreshLoadListener>(activity, "listener").loadPage(2)
        TestServer.await { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())

        // Setting the search text and tapping search again replaces the list with the single
        // match.
        activity.findViewById<TextView>(R.id.edt_shop_list_search).text = "玄武"
        activity.findViewById<TextView>(R.id.tv_shop_list_search).performClick()
        TestServer.await { rv.adapter!!.itemCount == 1 }
        assertEquals("玄武提货点", text(rv, 0, R.id.tv_item_store_shopName))

        row(rv, 0).performClick()
        // Result code 8 comes with shopid, shopname and address extras, the same shape
        // SubmitOrdersActivityTest feeds back into the order page.
        assertEquals(8, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf("000004", "玄武提货点", "南京市玄武区中山路8号"),
            listOf("shopid", "shopname", "address").map { result.getStringExtra(it) })
    }

    @Test
    fun aSearchBeforeAnyFixWasEverSavedStillListsTheStores() {
        // clear() empties every key in Account, not just the coordinates, so no location was ever
        // saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE).edit().clear().commit()
        // Built with no intent extras at all.
        val activity = Robolectric.buildActivity(StoreListActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_shop_list)
        activity.findViewById<TextView>(R.id.tv_shop_list_search).performClick()
        TestServer.await { rv.adapter!!.itemCount > 0 }
        // All four stores are listed even without coordinates.
        assertEquals(4, rv.adapter!!.itemCount)
    }

    private fun stars(rv: RecyclerView, i: Int) =
        ReflectionHelpers.getField<Int>(row(rv, i).findViewById<StarView>(R.id.starview_item_store), "starNum")

    private fun text(rv: RecyclerView, i: Int, id: Int) = row(rv, i).findViewById<TextView>(id).text.toString()
}
