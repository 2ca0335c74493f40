/*
 * Shared helpers for this package's activity tests. row lays a list out at a fixed phone size so
 * its view holders exist. rows and pickRegion read and drive lists of text rows, such as the
 * region picker. settleAtEnd calls a list's scroll listeners directly, and setAddresses rewrites a
 * member's addresses in TestServer's store.
 */
package com.melroto.nongjilianmeng.home.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melroto.addressselector.AddressSelector
import com.melroto.addressselector.BottomDialog
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog

/** Row [i] of a list, laid out as on a phone screen. */
fun row(rv: RecyclerView, i: Int): View {
    // Measuring and laying out by hand at 480×4000 with EXACTLY makes many rows exist at once
    // before the lookup. A position with no view holder makes the !! throw.
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 480, 4000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** The texts of a list whose rows are TextViews. */
fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { (row(rv, it) as TextView).text.toString() }

/** Taps [opener] for the region picker and taps the named rows level by level; returns the lists it showed. */
fun pickRegion(opener: View, vararg names: String): List<List<String>> {
    opener.performClick()
    // The last shown BottomDialog is taken as the one the tap opened.
    val dialog = ShadowDialog.getShownDialogs().last { it is BottomDialog }
    val rv = dialog.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
        .findViewById<RecyclerView>(R.id.rv_addressSelector)
    val shown = ArrayList<List<String>>()
    var previous = emptyList<String>()
    for (name in names) {
        // Each level loads asynchronously, and requiring a list different from the previous one
        // skips the level just tapped. A name that is not listed gives index -1, and row then
        // fails.
        TestServer.await { rows(rv).isNotEmpty() && rows(rv) != previous }
        previous = rows(rv)
        shown.add(previous)
        row(rv, previous.indexOf(name)).performClick()
    }
    // After the last level the picker must have closed itself.
    assertFalse(dialog.isShowing)
    return shown
}

/** A last downward scroll step that settles at the list's end, as the list's scroll listeners see it. */
fun settleAtEnd(rv: RecyclerView) {
    // mScrollListeners is RecyclerView's private list. It is iterated as a copy, so listeners that
    // add or remove others while being called don't disturb the loop.
    val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (listeners.get(rv) as List<RecyclerView.OnScrollListener>).toList().forEach {
        // A 10-pixel downward step followed by the idle state, the order in which a scroll that
        // comes to rest reports.
        it.onScrolled(rv, 0, 10)
        it.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE)
    }
}

/** Replaces the member's addresses in the stand-in: (ID, Contact, Mobile, DefaultAddr) in 浙江省杭州市西湖区. */
fun setAddresses(memberNo: String, vararg rows: List<Any>) {
    // The store's own list is cleared and refilled in place.
    val list = TestServer.server.store().addresses(memberNo)
    list.clear()
    // Each row destructures into id, contact, mobile and default. The street is 文三路 followed by
    // the id, so each id also gives a distinct address.
    for ((id, contact, mobile, default) in rows) {
        list.add(JsonParser.parseString("""{"ID":"$id","Contact":"$contact","Mobile":"$mobile","Area":"浙江省杭州市西湖区",
            "Address":"文三路${id}号","DefaultAddr":$default,"provcode":"330000","provname":"浙江省","citycode":"330100",
            "cityname":"杭州市","borocode":"330106","boroname":"西湖区"}""") as JsonObject)
    }
}
