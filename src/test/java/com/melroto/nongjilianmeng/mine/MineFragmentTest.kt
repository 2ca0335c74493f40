/*
 * Exercises the Mine tab of the main screen for three stored members. mineTab logs a member in
 * through TestServer, opens MainActivity, switches to the tab and waits until the hencash counter
 * is filled and quiet() holds, so every check runs on a loaded tab. opens taps an entry and
 * returns the started activity's simple class name followed by chosen string extras, turning each
 * navigation check into one list comparison. The tests cover the member info and pool figures, the
 * head picture, phone binding, the wallet, order and tool entries, the QR code and public-account
 * dialogs, and the shop keeper's write-off and shop application.
 */
package com.melroto.nongjilianmeng.mine

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.TestServer.quiet
import com.melroto.nongjilianmeng.common.ShopID
import com.melroto.nongjilianmeng.farm.activity.MyWalletRecordActivity
import com.melroto.nongjilianmeng.home.activity.ProductListActivity
import com.melroto.nongjilianmeng.home.activity.row
import com.melroto.nongjilianmeng.mine.activity.BindingPhoneActivity
import com.melroto.nongjilianmeng.mine.activity.MyOrderActivity
import com.melroto.nongjilianmeng.mine.activity.WriteOffActivity
import com.melroto.nongjilianmeng.shop.ShopApplyActivity
import com.melroto.nongjilianmeng.util.ui.TextProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val store = TestServer.server.store()

    /** Logs [memberNo] in, opens the app's main screen and its Mine tab, and waits for the tab's requests. */
    private fun mineTab(memberNo: String): MainActivity {
        TestServer.loginAs(memberNo)
        val activity = TestServer.openMain()
        activity.findViewById<View>(R.id.lin_main_mine).performClick()
        // The counter text can appear while the tab is still loading, so quiet() is awaited with
        // it.
        TestServer.await { activity.text(R.id.tv_mine_hencash).isNotEmpty() && quiet() }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps [id] and returns the screen it opens with its extras "title", "type" (or the ones named). */
    private fun Activity.opens(id: Int, vararg extras: String = arrayOf("title", "type")): List<String?> {
        findViewById<View>(id).performClick()
        val next = shadowOf(this).nextStartedActivity
        // For MyOrderActivity with the extra "type" set to "全部" the result is ["MyOrderActivity",
        // "全部"]; an extra that is absent gives null in its place, and the started intent is
        // consumed.
        return listOf(next.component!!.className.substringAfterLast('.')) + extras.map { next.getStringExtra(it) }
    }

    @Test
    fun showsTheStoredMemberTheHenCashPoolAndTheMemberInfo() {
        val activity = mineTab("M0001")
        // held sums every stored member's hencash as a Long, so the pool figures below follow
        // whatever the store holds.
        val held = store.members.values.sumOf { it.num("hencash").toLong() }
        assertEquals(listOf("张三", "ID:M0001", "13800000001"), listOf(R.id.tv_mine_MS002, R.id.tv_mine_MS001, R.id.tv_mine_MS008).map { activity.text(it) })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_mine_goPhone).visibility)
        // The remainder is 10000000 minus held; held 25000 would read "当前剩余基宝数: 9975000/10000000".
        assertEquals("当前剩余基宝数: ${10000000 - held}/10000000", activity.text(R.id.tv_mine_sys_HenCashPool))
        // Progress is the remainder in thousands, truncated: 9975000 / 1000.0 = 9975.0, giving
        // 9975; 9975500 would also give 9975.
        assertEquals(((10000000 - held) / 1000.0).toInt(), activity.findViewById<TextProgressBar>(R.id.tpb_mine_apps).progress)
        // The amount shows held itself and the price is always "0.50".
        assertEquals(listOf("$held", "0.50"), listOf(R.id.lin_mine_sysHenCashAmount, R.id.lin_mine_Price).map { activity.text(it) })
        val m = store.member("M0001")
        // cash is compared through num() and the others through str(), so the cash text follows
        // the number's form rather than the stored string.
        assertEquals(listOf("${m.str("hencash")}个", "${m.str("eggcoupon")}张", "${m.num("cash")}只", "${m.str("nogivecash")}只"),
            listOf(R.id.tv_mine_hencash, R.id.tv_mine_eggcoupon, R.id.tv_mine_cash, R.id.tv_mine_nogivecash).map { activity.text(it) })
        assertEquals("普通会员", activity.text(R.id.tv_mine_membergrade))
        // M0001 does not get the write-off entry; M0002 in the last test does.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lin_mine_hexiao).visibility)
        activity.findViewById<View>(R.id.tv_mine_MS008).performClick() // a bound phone opens nothing
        assertNull(shadowOf(activity).nextStartedActivity)

        val again = mineTab("M0001") // the member info stored the head picture's address
        val logo = again.findViewById<ImageView>(R.id.civ_mine_logo)
        // The placeholder default_img is set first, so the wait ends only once another drawable
        // has replaced it.
        TestServer.await { logo.drawable != null && shadowOf(logo.drawable).createdFromResId != R.drawable.default_img }
        assertEquals(0xFF4285F4.toInt(), (logo.drawable as BitmapDrawable).bitmap.getPixel(0, 0)) // head/m0001.png's blue

        // M0003 has no bound phone, so the tab offers the binding entry.
        val noPhone = mineTab("M0003")
        assertEquals("未绑定手机号", noPhone.text(R.id.tv_mine_MS008))
        assertEquals(View.VISIBLE, noPhone.findViewById<View>(R.id.tv_mine_goPhone).visibility)
        // An empty extras array compares only the class name.
        assertEquals(listOf("BindingPhoneActivity"), noPhone.opens(R.id.tv_mine_goPhone, extras = *arrayOf()))
    }

    @Test
    fun theWalletAndOrderEntriesOpenTheirScreens() {
        val activity = mineTab("M0001")
        val wallet = MyWalletRecordActivity::class.java.simpleName
        // Each wallet entry passes a title and a type; the five types checked are 15, 12, 14, 01
        // and 99.
        assertEquals(listOf(wallet, "基宝池", "15"), activity.opens(R.id.lin_mine_jibao_num))
        assertEquals(listOf(wallet, "我的基宝", "12"), activity.opens(R.id.rel_mine_jibao))
        assertEquals(listOf(wallet, "我的蛋券", "14"), activity.opens(R.id.rel_mine_danquan))
        assertEquals(listOf(wallet, "我的基珍", "01"), activity.opens(R.id.rel_mine_jizhen))
        assertEquals(listOf(wallet, "在途基珍", "99"), activity.opens(R.id.rel_mine_zaitujizhen))
        val orders = MyOrderActivity::class.java.simpleName
        // Each order shortcut is expected to open MyOrderActivity with its tab label as "type".
        assertEquals(listOf("全部", "待付款", "待发货", "待收货", "已完成").map { listOf(orders, it) },
            listOf(R.id.lin_mine_order1, R.id.lin_mine_order2, R.id.lin_mine_order3, R.id.lin_mine_order4, R.id.lin_mine_order5)
                .map { activity.opens(it, extras = *arrayOf("type")) })
        assertEquals(listOf("MyTeamActivity", "MyToolActivity", "SystemSettingsActivity", "VideoTutorialsActivity", "LeaderboardActivity"),
            listOf(R.id.lin_mine_tuandui, R.id.lin_personal_tool, R.id.lin_mine_xtsz, R.id.lin_mine_spjc, R.id.img_mine_phb)
                .map { activity.opens(it, extras = *arrayOf())[0] })
        // For M0001 the pickup entry opens the product list with property "3" and membergrade
        // "M004".
        assertEquals(listOf(ProductListActivity::class.java.simpleName, "3", "M004"), activity.opens(R.id.lin_mine_tihuodian, "property", "membergrade"))
    }

    @Test
    fun showsTheMembersQrCodeAndSavesThePublicAccountImage() {
        // Granting storage beforehand lets both image saves go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = mineTab("M0001")
        activity.findViewById<View>(R.id.img_mine_ewm).performClick()
        // The dialog can exist before its requests finish, so both its image view and quiet() are
        // awaited.
        TestServer.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.img_dialog_merchant_center_erm) != null && quiet() }
        val qr = ShadowDialog.getLatestDialog()
        assertEquals(true, qr.isShowing)
        val code = qr.findViewById<ImageView>(R.id.img_dialog_merchant_center_erm)
        TestServer.await { code.drawable != null }
        assertEquals(Color.WHITE, (code.drawable as BitmapDrawable).bitmap.getPixel(0, 0)) // the border of the member's own code
        qr.findViewById<View>(R.id.img_dialog_merchant_center_btn).performClick()
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast())
        // Saving the image also closes the QR dialog.
        assertEquals(false, qr.isShowing)

        activity.findViewById<View>(R.id.lin_mine_gzh).performClick()
        // Idling lets the public-account dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.img_dialog_my_order_qrcode)
        assertEquals(R.drawable.icon_qr_half_hen, shadowOf(image.drawable).createdFromResId)
        // Resetting makes the next check see a new toast, since the earlier save showed the same
        // text.
        ShadowToast.reset()
        image.performLongClick()
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aShopKeeperPicksTheShopToWriteOffAndReopensTheShopApplication() {
        // M0002 shows the write-off entry and the 提货点 grade.
        val activity = mineTab("M0002")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lin_mine_hexiao).visibility)
        assertEquals("提货点", activity.text(R.id.tv_mine_membergrade))
        activity.findViewById<View>(R.id.lin_mine_hexiao).performClick()
        TestServer.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_dialog_store_management_list) != null && quiet() }
        val shops = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_dialog_store_management_list)
        // Index 1 is the second shop in the list, S002.
        assertEquals("ID:S002", row(shops, 1).findViewById<TextView>(R.id.tv_item_dialog_store_management_list_Id).text.toString())
        row(shops, 1).performClick()
        assertEquals(WriteOffActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Picking a shop stores its ID in ShopID as well as opening WriteOffActivity.
        assertEquals("S002", activity.ShopID)

        activity.findViewById<View>(R.id.lin_mine_tihuodian).performClick() // an M004 member: the shop application
        // Here the screen starts only after a request, so the test waits with
        // peekNextStartedActivity, which leaves the intent in place for the read below.
        TestServer.await { shadowOf(activity).peekNextStartedActivity() != null }
        val apply = shadowOf(activity).nextStartedActivity
        assertEquals(ShopApplyActivity::class.java.name, apply.component!!.className)
        assertEquals("Edit", apply.getStringExtra("type"))
    }
}
