/*
 * Opens ProductDetailsActivity as M0001 and checks the product's fields, the spec dialog for
 * adding to the cart and buying now, an empty spec answer that must not crash, and the limits on
 * quantity and stock. cartQuantity reads the quantity BackendServer holds for M0001's cart row of
 * a SKU, so every cart add is checked at the backend rather than on screen.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.model.GoodsSpecListBean
import io.reactivex.plugins.RxJavaPlugins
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
class ProductDetailsActivityTest {
    private val server = TestServer.server

    @Before
    fun setUp() = TestServer.loginAs("M0001")

    /**
     * Every call passes type LuckyMallFragment, with ProductName and membergrade empty.
     */
    private fun open(shopid: String, productNo: String) = Robolectric.buildActivity(ProductDetailsActivity::class.java,
        Intent().putExtra("type", "LuckyMallFragment").putExtra("shopid", shopid).putExtra("ProductNo", productNo)
            .putExtra("ProductName", "").putExtra("membergrade", "")).setup().get()

    /**
     * Null when M0001 has no cart row for that SKU.
     */
    private fun cartQuantity(sku: String) = server.store().mall.cart
        .firstOrNull { it.get("member").asString == "M0001" && it.get("sku").asString == sku }?.get("quantity")?.asInt

    private fun text(a: ProductDetailsActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheGoodsThenSpecAndQuantityGoToCartOrToTheOrder() {
        val a = open("S002", "G003")
        // The name field fills once the detail answer arrives, so its text ends the wait.
        TestServer.await { text(a, R.id.tv_product_details_ProductName).isNotEmpty() }
        assertEquals("红富士苹果", a.findViewById<TextView>(R.id.tv_head_title).text)
        // The retail price gets a ￥ prefix, the standard purchase price none, and the sold and
        // stock counts their labels.
        assertEquals("￥29.9", text(a, R.id.tv_product_details_RetailPrice))
        assertEquals("39.9", text(a, R.id.tv_product_details_StanPurPrice))
        assertEquals("已售300", text(a, R.id.tv_product_details_SellQty))
        assertEquals("库存:50", text(a, R.id.tv_product_details_InventoryQty))

        // Two specs: the spec dialog; pick 10斤装, quantity 2, add to cart.
        a.findViewById<TextView>(R.id.btn_product_details_join).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        val specs = dialog.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_dialog_product_details)
        // measure(0, 0) passes UNSPECIFIED for both sides, and the layout gives the spec list room
        // so its rows get view holders.
        specs.measure(0, 0); specs.layout(0, 0, 600, 600)
        // Row 1 is the second spec, whose SKU G00302 is checked in the cart below.
        specs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<TextView>(R.id.tv_dialog_product_details_jia).performClick()
        assertEquals("2", dialog.findViewById<TextView>(R.id.tv_dialog_product_details_quantity).text.toString())
        // The stock shown is the chosen spec's, 20, not the product's 50.
        assertEquals("库存：20份", dialog.findViewById<TextView>(R.id.tv_dialog_product_details_InventoryQty).text.toString())
        // Reset so the wait below ends on the new toast and not an older one.
        ShadowToast.reset()
        dialog.findViewById<TextView>(R.id.btn_dialog_product_details).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast())
        // The cart holds quantity 2 of G00302, the spec and quantity picked in the dialog.
        assertEquals(2, cartQuantity("G00302"))

        // Buy now: the chosen spec and quantity go to the order screen.
        a.findViewById<TextView>(R.id.btn_product_details_buy).performClick()
        dialog = ShadowDialog.getLatestDialog()
        // Confirming at once sends the spec already picked; the quantity extra is the string "1",
        // although 2 was chosen for the cart.
        dialog.findViewById<TextView>(R.id.btn_dialog_product_details).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SubmitOrdersActivity::class.java.name, next.component!!.className)
        assertEquals("G00302", next.getParcelableExtra<GoodsSpecListBean.Spec>("spec")!!.ProductNo)
        assertEquals("1", next.getStringExtra("quantity"))
    }

    @Test
    fun anEmptySpecAnswerLeavesThePageEmptyWithoutACrash() {
        // An exception thrown in an answer's callback ends in RxJava's error hook (on a phone, a crash).
        val crashes = ArrayList<Throwable>()
        // Collects whatever reaches the hook, so the test can assert that nothing did.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            // The stand-in answers success with an empty list: S001 has no G003.
            val a = open("S001", "G003")
            // The loading dialog closing means the answer has been handled.
            TestServer.await { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals(emptyList<Throwable>(), crashes)
            // With an empty answer the name field stays blank.
            assertEquals("", text(a, R.id.tv_product_details_ProductName))
        } finally {
            // Resetting in finally keeps this handler from staying for later tests, even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun quantityStaysAtLeastOneAndTheCartNeverPassesTheStock() {
        val a = open("S001", "G001")
        TestServer.await { text(a, R.id.tv_product_details_ProductName).isNotEmpty() }
        a.findViewById<TextView>(R.id.btn_product_details_join).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Minus at quantity 1 leaves the quantity at 1.
        dialog.findViewById<TextView>(R.id.tv_dialog_product_details_jian).performClick()
        assertEquals("1", dialog.findViewById<TextView>(R.id.tv_dialog_product_details_quantity).text.toString())
        dialog.findViewById<TextView>(R.id.btn_dialog_product_details).performClick()
        // Confirming without choosing a spec is refused with a toast.
        assertEquals("还未选择规格", ShadowToast.getTextOfLatestToast())

        // 土鸡蛋 has one spec with 2 in stock: each tap adds one, the third is refused.
        val eggs = open("S001", "G005")
        TestServer.await { text(eggs, R.id.tv_product_details_ProductName).isNotEmpty() }
        // Each pass resets the toasts and waits for a new one, so every tap's own answer is seen
        // before the next tap.
        for (n in 1..3) {
            ShadowToast.reset()
            eggs.findViewById<TextView>(R.id.btn_product_details_join).performClick()
            TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        }
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        // The cart stops at the stock, 2, after the refused third tap.
        assertEquals(2, cartQuantity("G00501"))
    }
}
