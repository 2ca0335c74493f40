/*
 * Tests the address picker opened from the order page, with two addresses for M0001 where the
 * first is the default. The first test checks the masked phone, the default tag, the toast when
 * nothing is chosen, and setting a new default through a confirm dialog. That change must show in
 * both the list and TestServer's store, and the chosen address must come back with result code 2.
 * The second test turns on the adapter's checkbox-driven selection and checks that a single choice
 * follows its item when the list is reversed.
 */
package com.melroto.nongjilianmeng.home.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.adapter.SelectAddressAdapter
import com.melroto.nongjilianmeng.model.MemberAddressListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectAddressActivityTest {
    @Test
    fun listSetDefaultAndReturnTheChosenAddress() {
        val activity = openWithTwoAddresses()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_select_address)
        // The stored mobile 13800000001 is shown masked in the row.
        assertEquals("138*****001", text(rv, 0, R.id.tv_item_select_address_phone))
        // Only the first row, which is the default, shows its default tag.
        assertEquals(listOf(View.VISIBLE, View.GONE), defaultTags(rv))

        val done = activity.findViewById<TextView>(R.id.tv_head_right)
        done.performClick()
        // Tapping done before any row is chosen gives this toast.
        assertEquals("还未选择地址", ShadowToast.getTextOfLatestToast())

        // Choosing the second row and then tapping the default button asks for confirmation in an
        // AlertDialog titled 设为默认.
        row(rv, 1).performClick()
        activity.findViewById<View>(R.id.btn_select_address_default).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("设为默认", shadowOf(dialog).title)
        // In this dialog the negative button is the one that sets the default. The list then
        // reloads, so the wait checks both the row count and the moved tag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServer.await { rv.adapter!!.itemCount == 2 && defaultTags(rv) == listOf(View.GONE, View.VISIBLE) }
        assertEquals(listOf(View.GONE, View.VISIBLE), defaultTags(rv))
        // The store now marks only the second address as default.
        assertEquals(listOf(false, true),
            TestServer.server.store().addresses("M0001").map { it.get("DefaultAddr").asBoolean })

        row(rv, 1).performClick()
        done.performClick()
        // The result is code 2 with the chosen bean under "key". After the reload that bean
        // carries DefaultAddr true.
        assertEquals(2, shadowOf(activity).resultCode)
        val chosen = shadowOf(activity).resultIntent.getParcelableExtra<MemberAddressListBean>("key")!!
        assertEquals(listOf("2", "王五", true), listOf(chosen.ID, chosen.Contact, chosen.DefaultAddr))
    }

    @Test
    fun boxesThatTakeTheirOwnClicksKeepOneChoiceThroughRebinding() {
        val activity = openWithTwoAddresses()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_select_address)
        val adapter = rv.adapter as SelectAddressAdapter
        // Makes the view with id checkbox drive row selection, passing false. The items are then
        // reassigned as a new copy, so the later steps start from a list set after this mode was
        // turned on.
        adapter.enableRecyclerSelection(rv, R.id.checkbox, false)
        adapter.items = ArrayList(adapter.items)

        // Checking the second box clears the first, so exactly one is selected, both in the views
        // and in the items' isSelected.
        box(rv, 0).performClick()
        box(rv, 1).performClick()
        assertEquals(listOf(false, true), (0..1).map { box(rv, it).isChecked })
        assertEquals(listOf(false, true), adapter.items.map { it.isSelected })

        // Reversing the list moves the selected item to position 0, and the rebound boxes follow
        // the item, not the position.
        adapter.items = adapter.items.reversed()
        assertEquals(listOf(true, false), (0..1).map { box(rv, it).isChecked })
        assertEquals(listOf(true, false), adapter.items.map { it.isSelected })
    }

    /** Opens the list from the order page with M0001's two addresses, the first one default, loaded. */
    private fun openWithTwoAddresses(): SelectAddressActivity {
        TestServer.loginAs("M0001")
        // Address 1 is the default and address 2 is not; setAddresses places both in the same
        // district.
        setAddresses("M0001", listOf(1, "张三", "13800000001", true), listOf(2, "王五", "13700000002", false))
        // With type SubmitOrdersActivity, the done button returns the chosen address, as the first
        // test checks.
        val activity = Robolectric.buildActivity(SelectAddressActivity::class.java,
            Intent().putExtra("type", "SubmitOrdersActivity")).setup().get()
        // The addresses load asynchronously, so the test waits for exactly two rows.
        TestServer.await { activity.findViewById<RecyclerView>(R.id.rv_select_address).adapter!!.itemCount == 2 }
        return activity
    }

    private fun box(rv: RecyclerView, i: Int) = row(rv, i).findViewById<CheckBox>(R.id.checkbox)

    /**
     * Returns the visibility of the default tag on rows 0 and 1, in order.
     */
    private fun defaultTags(rv: RecyclerView) =
        (0..1).map { row(rv, it).findViewById<View>(R.id.tv_item_select_address_defa).visibility }

    private fun text(rv: RecyclerView, i: Int, id: Int) = row(rv, i).findViewById<TextView>(id).text.toString()
}
