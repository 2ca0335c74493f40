/*
 * Tests adding, checking, editing and deleting M0002's delivery addresses through
 * SelectAddressActivity and AddAddressActivity, checking both the screens and the addresses
 * BackendServer stores. Robolectric only records the intents the list screen starts, so the test
 * builds each add or edit screen from the recorded intent with open(). After each save or delete
 * it waits for the edit screen to finish before checking the results.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddAddressActivityTest {
    /**
     * A getter, so each read reaches the server's current store.
     */
    private val store get() = TestServer.server.store()

    @Before
    fun login() {
        TestServer.loginAs("M0002")
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(AddAddressActivity::class.java, intent).setup().get()

    /**
     * Sets the text directly, without key events, and returns the view for chaining.
     */
    private fun TextView.type(s: String) = apply { text = s }

    @Test
    fun addedAddressAppearsInTheList() {
        // M0002 starts with no addresses, so the list below shows its empty image.
        setAddresses("M0002")
        // The controller is kept, not just the activity, so the list can be stopped and restarted
        // later.
        val list = Robolectric.buildActivity(SelectAddressActivity::class.java, Intent().putExtra("type", "MyToolActivity")).setup()
        TestServer.await { list.get().findViewById<View>(R.id.img_select_address).visibility == View.VISIBLE }
        list.get().findViewById<View>(R.id.btn_select_address_add).performClick()
        // The add button's intent was only recorded, so the test builds the add screen from it.
        val add = open(shadowOf(list.get()).nextStartedActivity)
        assertEquals("新增地址", add.findViewById<TextView>(R.id.tv_head_title).text)

        add.findViewById<TextView>(R.id.edt_add_address_name).type("李四")
        add.findViewById<TextView>(R.id.edt_add_address_phone).type("13900000002")
        // The region is picked through the picker opened from the region field, province, then
        // city, then town.
        pickRegion(add.findViewById(R.id.tv_add_address_address), "浙江省", "杭州市", "滨江区")
        add.findViewById<TextView>(R.id.edit_add_address_address).type("江南大道9号")
        // Ticking the box makes this address the default, as the marker checked below shows.
        add.findViewById<CheckBox>(R.id.cb_add_address).isChecked = true
        add.findViewById<View>(R.id.btn_add_address).performClick()
        // The screen finishes itself once the save is answered; the toast then confirms it.
        TestServer.await { add.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // Stopping and restarting the list makes it load the addresses again, now with the new
        // one.
        list.stop().restart()
        val rv = list.get().findViewById<RecyclerView>(R.id.rv_select_address)
        TestServer.await { rv.adapter!!.itemCount == 1 }
        assertEquals("浙江省杭州市滨江区江南大道9号",
            row(rv, 0).findViewById<TextView>(R.id.tv_item_select_address_address).text.toString())
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.tv_item_select_address_defa).visibility)
    }

    @Test
    fun eachEmptyFieldHasItsMessage() {
        setAddresses("M0002")
        val add = open(Intent().putExtra("type", "Add"))
        val save = add.findViewById<View>(R.id.btn_add_address)
        val messages = ArrayList<String>()
        // Each pass taps save, records the toast, then fills one more field, so every message
        // comes from the first field still empty; the last fill does nothing, leaving the detailed
        // address as the fourth message.
        for (fill in listOf<() -> Unit>(
            { add.findViewById<TextView>(R.id.edt_add_address_name).type("李四") },
            { add.findViewById<TextView>(R.id.edt_add_address_phone).type("13900000002") },
            { add.findViewById<TextView>(R.id.tv_add_address_address).type("浙江省杭州市滨江区") },
            {})) {
            save.performClick()
            messages.add(ShadowToast.getTextOfLatestToast())
            fill()
        }
        assertEquals(listOf("请输入收件人", "请输入手机号码", "请选择所在地区", "请输入详细地址"), messages)
        // No tap saved anything, so M0002 still has no addresses.
        assertTrue(store.addresses("M0002").isEmpty())
    }

    @Test
    fun pickerGoesProvinceCityTownWithTheChosenCodes() {
        val add = open(Intent().putExtra("type", "Add"))
        // pickRegion returns the choices offered at each level: two provinces, then one city and
        // one town under 江苏省.
        assertEquals(listOf(listOf("浙江省", "江苏省"), listOf("南京市"), listOf("玄武区")),
            pickRegion(add.findViewById(R.id.tv_add_address_address), "江苏省", "南京市", "玄武区"))
        assertEquals("江苏省南京市玄武区", add.findViewById<TextView>(R.id.tv_add_address_address).text)
        // Each level's code and name are kept on the activity, e.g. 320000 for 江苏省.
        assertEquals(listOf("320000", "江苏省", "320100", "南京市", "320102", "玄武区"),
            listOf(add.provinceCode, add.provinceName, add.cityCode, add.cityName, add.townCode, add.townName))
    }

    @Test
    fun editFromTheListThenDelete() {
        // M0002 starts with one address; the edit form below shows its name, phone, region and
        // street 文三路7号.
        setAddresses("M0002", listOf(7, "李四", "13900000002", false))
        val list = Robolectric.buildActivity(SelectAddressActivity::class.java, Intent().putExtra("type", "MyToolActivity")).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_select_address)
        TestServer.await { rv.adapter!!.itemCount == 1 }
        row(rv, 0).findViewById<View>(R.id.img_item_select_address_edit).performClick()
        // The edit intent is kept and opened twice: once to edit, once to delete.
        val editIntent = shadowOf(list).nextStartedActivity

        val edit = open(editIntent)
        assertEquals("编辑地址", edit.findViewById<TextView>(R.id.tv_head_title).text)
        // The edit form is filled from the address the list passed: name, phone, region text and
        // street.
        assertEquals(listOf("李四", "13900000002", "浙江省杭州市西湖区", "文三路7号"),
            listOf(R.id.edt_add_address_name, R.id.edt_add_address_phone, R.id.tv_add_address_address,
                R.id.edit_add_address_address).map { edit.findViewById<TextView>(it).text.toString() })
        edit.findViewById<TextView>(R.id.edit_add_address_address).type("文三路8号")
        edit.findViewById<View>(R.id.btn_add_address).performClick()
        TestServer.await { edit.isFinishing }
        // single() also shows the edit changed the one address rather than adding a second.
        assertEquals("文三路8号", store.addresses("M0002").single().get("Address").asString)

        val delete = open(editIntent)
        // Deleting asks first; the negative button is the one that confirms.
        delete.findViewById<View>(R.id.lin_add_address_del).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("确认删除", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServer.await { delete.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // After the delete the server holds no address for M0002.
        assertTrue(store.addresses("M0002").isEmpty())
    }
}
