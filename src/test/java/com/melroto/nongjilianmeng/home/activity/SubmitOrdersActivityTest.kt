/*
 * Tests the order page as member M0003, whose addresses are cleared before each test and then set
 * per test from two JSON addresses, a default in 浙江省 and another in 江苏省. orderTwoCarrots opens the
 * page for two units of one spec, the way a given source screen does. buyAndPay drops earlier
 * started-activity records, taps buy, and checks that PaymentActivity opens with the bill number
 * of the order just stored. The tests cover fares and totals for delivery to the default address
 * and to a picked one, the fare asked on the certification path, and pickup orders that need a
 * store, charge no fare and remove the ordered cart rows.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.mine.activity.PaymentActivity
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import com.melroto.nongjilianmeng.model.GoodsSpecListBean
import com.melroto.nongjilianmeng.model.MemberAddressListBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubmitOrdersActivityTest {
    /**
     * TestServer's store, through which every test reads and changes orders, specs, cart rows and
     * addresses.
     */
    private val store = TestServer.server.store()
    /**
     * The default address, in 浙江省. With two carrots at 4.0 each, the page shows a fare of 4.0 for
     * it.
     */
    private val zhejiang = """{"ID":"901","Contact":"王五","Mobile":"13700000003","Area":"浙江省杭州市西湖区","Address":"文三路9号","DefaultAddr":true,
        "provcode":"330000","provname":"浙江省","citycode":"330100","cityname":"杭州市","borocode":"330106","boroname":"西湖区"}"""
    /**
     * A non-default address in 江苏省; picking it raises the fare to 7.0.
     */
    private val jiangsu = """{"ID":"902","Contact":"王五","Mobile":"13700000003","Area":"江苏省南京市玄武区","Address":"中山路9号","DefaultAddr":false,
        "provcode":"320000","provname":"江苏省","citycode":"320100","cityname":"南京市","borocode":"320102","boroname":"玄武区"}"""

    @Before
    fun setUp() {
        TestServer.loginAs("M0003")
        // Every test starts with no addresses, which the pickup test relies on to see the add
        // button.
        store.addresses("M0003").clear()
    }

    private fun text(a: SubmitOrdersActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The newest order in the store, read after buy.
     */
    private fun lastOrder() = store.mall.orders.last()

    /** The order page for two of G00201 (胡萝卜 1kg at 4.0, shop S001) as the screen [from] opens it. */
    private fun orderTwoCarrots(from: String): SubmitOrdersActivity {
        // Retail price 4.0 with 80 in stock, so two units make goods worth 8.00.
        val spec = Gson().fromJson("""{"ProductNo":"G00201","ProductName":"胡萝卜","ProductSpec":"1kg","RetailPrice":4.0,
            "SupplierNo":"S001","SupplierName":"绿源农场","shopid":"S001","InventoryQty":80,"Status":"Y"}""", GoodsSpecListBean.Spec::class.java)
        // The quantity goes in as the string "2", alongside the source screen as type and an empty
        // member grade.
        return Robolectric.buildActivity(SubmitOrdersActivity::class.java, Intent().putExtra("spec", spec)
            .putExtra("type", from).putExtra("quantity", "2").putExtra("membergrade", "")).setup().get()
    }

    /** Taps buy (after dropping the pickers' start records) and checks that payment opens for the new order. */
    private fun buyAndPay(a: SubmitOrdersActivity): Intent {
        // Each nextStartedActivity call removes one record, so this loop ends with the queue empty
        // and the next record can only come from buy.
        while (shadowOf(a).nextStartedActivity != null) continue
        a.findViewById<View>(R.id.btn_submit_orders_buy).performClick()
        // peek waits without removing the record, so the following nextStartedActivity still
        // returns it.
        TestServer.await { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, next.component!!.className)
        // The billno extra must equal the new order's SB002 field.
        assertEquals(lastOrder().get("SB002").asString, next.getStringExtra("billno"))
        return next
    }

    @Test
    fun deliveryToTheDefaultOrAPickedAddressWithTheFareOfBoth() {
        // Both addresses are added, the default one in 浙江省 first.
        store.addresses("M0003").addAll(listOf(zhejiang, jiangsu).map { Gson().fromJson(it, JsonObject::class.java) })
        // Stock before the order, used to check the decrement at the end.
        val stock = store.mall.spec("G00201").get("InventoryQty").asInt
        val a = orderTwoCarrots("ProductDetailsActivity")
        // The fare loads asynchronously for the default address.
        TestServer.await { text(a, R.id.tv_submit_orders_FarePrice) == "￥4.0" }
        assertEquals("文三路9号", text(a, R.id.tv_submit_orders_address).removePrefix("浙江省杭州市西湖区"))
        // Fare 4.0 plus goods 2 × 4.0 = 8.0 gives a total of 12.00.
        assertEquals("12.00", text(a, R.id.tv_submit_orders_allPrice))

        // A picked address in another province costs its extra.
        a.findViewById<View>(R.id.rel_submit_orders_address).performClick()
        // The address row starts SelectAddressActivity for a result. receiveResult answers with
        // code 2 and the bean under "key", as that screen returns it.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(SelectAddressActivity::class.java.name, pick.intent.component!!.className)
        val bean = Gson().fromJson(jiangsu, MemberAddressListBean::class.java)
        shadowOf(a).receiveResult(pick.intent, 2, Intent().putExtra("key", bean))
        // The fare is asked again for the new address, giving 7.0 + 8.0 = 15.00.
        TestServer.await { text(a, R.id.tv_submit_orders_FarePrice) == "￥7.0" }
        assertEquals("15.00", text(a, R.id.tv_submit_orders_allPrice))

        buyAndPay(a)
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast())
        val order = lastOrder()
        assertEquals(7.0, order.get("fare").asDouble, 0.0)
        assertTrue(order.get("address").asString.startsWith("江苏省南京市玄武区中山路9号"))
        // Buying takes the two ordered units off the spec's stock.
        assertEquals(stock - 2, store.mall.spec("G00201").get("InventoryQty").asInt)
    }

    @Test
    fun theCertificationPageAsksTheFareOfItsSpecAndQuantity() {
        store.addresses("M0003").add(Gson().fromJson(zhejiang, JsonObject::class.java))
        val a = orderTwoCarrots("CertificationActivity")
        // Waits for the loading dialog to close rather than for a fare value, then checks the same
        // 4.0 fare and 12.00 total.
        TestServer.await { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("￥4.0", text(a, R.id.tv_submit_orders_FarePrice))
        assertEquals("12.00", text(a, R.id.tv_submit_orders_allPrice))
    }

    @Test
    fun pickupNeedsAStoreHasNoFareAndTheOrderedCartRowsGo() {
        // A cart row with sysid 901 holds two of G00401. The screen gets the same sysid through
        // its list extra, and the last check expects buying to remove this row.
        store.mall.cart.add(Gson().fromJson("""{"sysid":901,"member":"M0003","sku":"G00401","quantity":2}""", JsonObject::class.java))
        // 15.8 × 2 = 31.60, which is the total while the fare stays 0.
        val row = GoodsServerCartBean.LstProduct(belongsitem = 0, bonus = 0.0, fare = 0.0, ggid = null, ggname = null, groupid = null,
            isupdown = false, item = 0, productimg = null, productname = "海南香蕉", shopid = "S002", productno = "G00401",
            productspec = "3斤装", retailprice = 15.8, sysid = 901, quantity = 2, vbonus = 0.0)
        // This path sends a list of cart rows instead of a spec, with type ShoppingCartActivity.
        val a = Robolectric.buildActivity(SubmitOrdersActivity::class.java, Intent().putParcelableArrayListExtra("list", arrayListOf(row))
            .putExtra("type", "ShoppingCartActivity").putExtra("membergrade", "")).setup().get()
        // No address yet: the add button shows, and the fare stays 0.
        TestServer.await { a.findViewById<View>(R.id.btn_submit_orders_addAddress).visibility == View.VISIBLE }
        TestServer.await { !ShadowDialog.getLatestDialog().isShowing }
        // Total and amount are both 31.60 because no fare is added.
        assertEquals("31.60", text(a, R.id.tv_submit_orders_allPrice))
        assertEquals("31.60", text(a, R.id.tv_submit_orders_jine))
        a.findViewById<View>(R.id.btn_submit_orders_buy).performClick()
        // Delivery with no address is refused with 请选择地址.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast())

        // Switching to pickup keeps the total, and buy now asks for a store with 请选择门店.
        a.findViewById<View>(R.id.lin_submit_orders_zq).performClick()
        assertEquals("31.60", text(a, R.id.tv_submit_orders_allPrice))
        a.findViewById<View>(R.id.btn_submit_orders_buy).performClick()
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.rel_submit_orders_mendian).performClick()
        // The store row starts StoreListActivity for a result.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(StoreListActivity::class.java.name, pick.intent.component!!.className)
        // Answers with code 8 and the three extras StoreListActivity returns.
        shadowOf(a).receiveResult(pick.intent, 8, Intent().putExtra("shopid", "000001").putExtra("shopname", "西湖提货点")
            .putExtra("address", "杭州市西湖区文三路10号"))
        assertEquals("西湖提货点", text(a, R.id.tv_submit_orders_mendian))

        buyAndPay(a)
        val order = lastOrder()
        // A pickup order has no fare, records the chosen store as BelongShopID, and removes cart
        // row 901.
        assertEquals(0.0, order.get("fare").asDouble, 0.0)
        assertEquals("000001", order.get("BelongShopID").asString)
        assertTrue(store.mall.cart.none { it.get("sysid").asInt == 901 })
    }
}
