/*
 * Exercises the tool, sharing, feedback and about screens for member M0001, who is logged in
 * before every test. Activities are built through Robolectric, and answers come from the shared
 * TestServer store. Navigation is checked by clicking a view and taking the next started intent
 * from the activity's shadow. Sharing is checked against the list OnekeyShare records for tests,
 * counted from its size before the clicks. Feedback goes through a popup list and is read back
 * from the store. The test that empties the posters restores them in finally, so later tests see
 * the original data.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.farm.activity.WebViewActivity
import com.melroto.nongjilianmeng.home.activity.SelectAddressActivity
import com.melroto.nongjilianmeng.home.activity.row
import com.melroto.nongjilianmeng.home.activity.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyToolActivityTest {
    private val store = TestServer.server.store()

    @Before
    fun login() {
        TestServer.loginAs("M0001")
    }

    /**
     * Builds the activity with no intent extras and runs it through setup() to the resumed,
     * visible state.
     */
    private fun <T : Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun toolsOpenFavouritesSharingAndAddresses() {
        val tools = open(MyToolActivity::class.java)
        // Clicks the three entries in turn and takes each started intent right after its click, so
        // the list order matches the click order.
        val started = listOf(R.id.rel_my_tool_collect, R.id.rel_my_tool_share, R.id.rel_my_tool_address).map {
            tools.findViewById<View>(it).performClick()
            shadowOf(tools).nextStartedActivity
        }
        assertEquals(listOf(MyCollectActivity::class.java.name, PromoteShareActivity::class.java.name, SelectAddressActivity::class.java.name),
            started.map { it.component!!.className })
        // The address entry tags its intent with the caller's type, read here from the third
        // intent.
        assertEquals("MyToolActivity", started[2].getStringExtra("type"))
        assertEquals("我的收藏", open(MyCollectActivity::class.java).text(R.id.tv_head_title))
    }

    @Test
    fun sharesTheShownPosterToWeChatFriendsOrMoments() {
        val share = open(PromoteShareActivity::class.java)
        val pager = share.findViewById<ViewPager>(R.id.vp_promote_share)
        // Two posters must be in the pager before sharing, because the current page decides which
        // poster is shared.
        TestServer.await { pager.adapter?.count == 2 }
        // The recorded share list may already hold entries from earlier tests, so only the entries
        // after this size are compared.
        val before = OnekeyShare.sharedForTest().size
        share.findViewById<View>(R.id.lin_promote_share_wechat).performClick()
        // Moving to the second page before the moments share makes that share use the second
        // poster, as the expected image URLs show.
        pager.currentItem = 1
        share.findViewById<View>(R.id.lin_promote_share_wechatmoments).performClick()
        // Image URLs are the test server's base URL plus the upload path, with the member number
        // added as a query parameter.
        val host = TestServer.server.baseUrl() + "upload/"
        assertEquals(listOf(
            mapOf("platform" to Wechat.NAME, "theme" to "CLASSIC", "imageUrl" to host + "poster/p1.png?member=M0001", "title" to "推广分享"),
            mapOf("platform" to WechatMoments.NAME, "theme" to "CLASSIC", "imageUrl" to host + "poster/p2.png?member=M0001", "title" to "推广分享")),
            OnekeyShare.sharedForTest().drop(before))
    }

    @Test
    fun withNoPostersASharingTapSharesNothing() {
        // A copy is taken before clearing because the store is shared; the finally block puts it
        // back even when an assertion fails.
        val posters = store.posters.toList()
        store.posters.clear()
        try {
            val share = open(PromoteShareActivity::class.java)
            // With no posters the wait is for the adapter to be set rather than for a page count.
            TestServer.await { share.findViewById<ViewPager>(R.id.vp_promote_share).adapter != null }
            val before = OnekeyShare.sharedForTest().size
            share.findViewById<View>(R.id.lin_promote_share_wechat).performClick()
            share.findViewById<View>(R.id.lin_promote_share_wechatmoments).performClick()
            // Neither share tap adds a record when there is no poster to share.
            assertEquals(before, OnekeyShare.sharedForTest().size)
        } finally {
            store.posters.addAll(posters)
        }
    }

    /** Opens feedback, picks the type in row [typeRow] of the popup and types the message and contact. */
    private fun feedback(typeRow: Int, msg: String, contact: String): FeedbackActivity {
        val feedback = open(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.tv_feedback_MsgType).performClick()
        // The type list opens in a popup window, so the wait is for the application's latest popup
        // to be showing before its list is read.
        TestServer.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val rv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_spinner)
        // The popup offers four types in this order; typeRow indexes into that order, so row 1
        // picks the second.
        assertEquals(listOf("功能建议", "商品问题", "物流问题", "其他"), rows(rv))
        row(rv, typeRow).performClick()
        feedback.findViewById<EditText>(R.id.edt_feedback_Msg).setText(msg)
        feedback.findViewById<EditText>(R.id.edt_feedback_Contact).setText(contact)
        // The submit tap is not awaited here; each caller decides whether to wait for the screen
        // to finish or for a toast.
        feedback.findViewById<View>(R.id.btn_feedback_tj).performClick()
        return feedback
    }

    @Test
    fun sendsFeedbackOfAChosenType() {
        val feedback = feedback(1, "希望增加更多蔬菜品种", "13800000001")
        // The chosen type shows in the type field once its popup row is clicked.
        assertEquals("商品问题", feedback.text(R.id.tv_feedback_MsgType))
        // A successful submit finishes the screen and shows the success toast, and the stored
        // record then holds the member number with the typed fields.
        TestServer.await { feedback.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("M0001", "商品问题", "希望增加更多蔬菜品种", "13800000001"),
            listOf("MemberNo", "MsgType", "Msg", "Contact").map { store.feedbacks.last().get(it).asString })
    }

    @Test
    fun feedbackWithAnEmptyMessageIsRefused() {
        val count = store.feedbacks.size
        // An empty message is refused at once: the toast is read with no wait, and the screen
        // stays open.
        assertFalse(feedback(0, "", "13800000001").isFinishing)
        assertEquals("请输入意见反馈具体内容", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // A message of only spaces gets the same refusal; the wait allows for that refusal to come
        // later, and the feedback count in the store stays at its value from before both attempts.
        val blank = feedback(0, "   ", "13800000001")
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入意见反馈具体内容", ShadowToast.getTextOfLatestToast())
        assertFalse(blank.isFinishing)
        assertEquals(count, store.feedbacks.size)
    }

    @Test
    fun aboutUsDialsAfterTheCallPermissionAndOpensThePrivacyPage() {
        val about = open(AboutUsActivity::class.java)
        // The phone text is filled from the server, so a non-empty value marks the page as loaded.
        TestServer.await { about.text(R.id.tv_about_us_phone).isNotEmpty() }
        assertEquals(listOf("农基联盟是服务农户与消费者的农产品平台。", "1.0", "0571-88886666", "service@nongji.example"),
            listOf(R.id.tv_about_us_Remark, R.id.tv_about_us_version, R.id.tv_about_us_phone, R.id.tv_about_us_E_Mail).map { about.text(it) })

        // With CALL_PHONE denied, tapping the phone asks for the permission, and Robolectric
        // records that request as a started request-permissions intent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE)
        about.findViewById<View>(R.id.tv_about_us_phone).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(about).nextStartedActivity.action)
        val asked = shadowOf(about).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        // The denial is fed back by hand through onRequestPermissionsResult with the request code
        // the activity used; the screen then shows a toast and starts no dial intent.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请授予拨打电话权限", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(about).nextStartedActivity)

        // Once the permission is granted, the same tap starts a dial intent whose tel: URI carries
        // the number shown on screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        about.findViewById<View>(R.id.tv_about_us_phone).performClick()
        val dial = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0571-88886666", dial.dataString)

        // The privacy entry opens WebViewActivity, tagged with this screen's type.
        about.findViewById<View>(R.id.tv_about_us_bqsm).performClick()
        val page = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("AboutUsActivity", page.getStringExtra("type"))
    }
}
