/*
 * Drives member M0002's shopping cart through its screen: ticking rows, changing quantities,
 * selecting all, buying and deleting, and checks each step against the shown total and the cart
 * BackendServer stores. CartFragment is hosted in a bare AppCompatActivity. Its nested
 * RecyclerViews are laid out by hand so that their view holders exist, and product() looks the row
 * up again after every tap instead of keeping a view.
 */
package com.melroto.nongjilianmeng.cart

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.cart.adapter.ShoppingCartAdapter
import com.melroto.nongjilianmeng.home.activity.SubmitOrdersActivity
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CartFragmentTest {
    private val server = TestServer.server

    /**
     * A view that was never attached to a window has no size, so RecyclerView creates no view
     * holders; measuring and laying it out at 480×1600 makes its rows exist.
     */
    private fun laidOut(v: View): View {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 1600)
        return v
    }

    /** The product row [row] of shop [shop]. */
    private fun product(root: View, shop: Int, row: Int): View {
        val shops = laidOut(root).findViewById<RecyclerView>(R.id.rv_shopping_cart)
        // Each shop row holds its own RecyclerView of products, so the shop's holder is found
        // first and then the product inside it; either !! fails the test if that row has no
        // holder.
        val inner = shops.findViewHolderForAdapterPosition(shop)!!.itemView.findViewById<RecyclerView>(R.id.rv_item_shopping_cart)
        return inner.findViewHolderForAdapterPosition(row)!!.itemView
    }

    @Test
    fun tickChangeTotalBuyAndDeleteRows() {
        TestServer.loginAs("M0002")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cart = CartFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, cart).commitNow()
        // No ViewPager hosts the fragment here, so the visible hint is set directly.
        cart.userVisibleHint = true
        val root = cart.view!!
        val adapter = root.findViewById<RecyclerView>(R.id.rv_shopping_cart).adapter as ShoppingCartAdapter
        // Waits for M0002's two shops; their order, 绿源农场 then 果香园, fixes shop index 0 and 1 for
        // product() below.
        TestServer.await { adapter.items.size == 2 }
        assertEquals(listOf("绿源农场", "果香园"), adapter.items.map { it.shopname })
        val total = root.findViewById<TextView>(R.id.tv_shopping_cart_RetailPrice)

        // Ticking only the first product makes its unit price, 5.50, the total.
        product(root, 0, 0).findViewById<CheckBox>(R.id.cb_item_shopping_cart_item).performClick()
        assertEquals("5.50", total.text.toString())
        // One plus raises the row to quantity 2, so the total becomes 2 × 5.50 = 11.00.
        product(root, 0, 0).findViewById<View>(R.id.tv_item_shopping_cart_item_jia).performClick()
        assertEquals("11.00", total.text.toString())
        assertEquals("2", product(root, 0, 0).findViewById<TextView>(R.id.tv_item_shopping_cart_item_quantity).text.toString())
        // Two minuses from 2 leave the total at 5.50, one unit, so the quantity does not go below
        // 1.
        repeat(2) { product(root, 0, 0).findViewById<View>(R.id.tv_item_shopping_cart_item_jian).performClick() }
        assertEquals("5.50", total.text.toString())

        // The whole select-all row is clickable, not only its checkbox; selecting all adds the
        // second shop's row, 65.30 − 5.50 = 59.80, which is 2 × 29.90.
        root.findViewById<View>(R.id.lin_shopping_cart_all).performClick()
        assertTrue(root.findViewById<CheckBox>(R.id.cb_shopping_cart_all).isChecked)
        assertEquals("65.30", total.text.toString())
        product(root, 1, 0).findViewById<View>(R.id.tv_item_shopping_cart_item_jia).performClick()
        assertEquals("95.20", total.text.toString()) // 5.5 + 3 × 29.9, rounded to the cent

        // Buying with both rows ticked opens SubmitOrdersActivity with type ShoppingCartActivity
        // and the ticked products as a parcelable list, here cart sysids 1 and 2.
        root.findViewById<View>(R.id.btn_shopping_cart_buy).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SubmitOrdersActivity::class.java.name, next.component!!.className)
        assertEquals("ShoppingCartActivity", next.getStringExtra("type"))
        assertEquals(listOf(1, 2), next.getParcelableArrayListExtra<GoodsServerCartBean.LstProduct>("list")!!.map { it.sysid })

        // Deleting asks first; in this dialog the negative button is the one that confirms.
        product(root, 1, 0).findViewById<View>(R.id.img_item_shopping_cart_item_del).performClick()
        val confirm = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("确认删除", shadowOf(confirm).title)
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The delete answers on another thread, so the test waits for the adapter to drop to one
        // shop.
        TestServer.await { adapter.items.size == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The server's cart for M0002 keeps only sysid 1, the first shop's row, so the delete
        // reached the backend and removed just the tapped row.
        assertEquals(listOf(1), server.store().mall.cart.filter { it.get("member").asString == "M0002" }.map { it.get("sysid").asInt })
    }
}
