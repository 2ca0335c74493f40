/*
 * Drives the WeChat login screen under Robolectric against TestServer, whose store the tests
 * change directly to arrange what the app's requests find. Each login taps the WeChat entry,
 * confirms the dialog and waits for the first toast. ShareSDK's test account decides which WeChat
 * account the tap can authorize, and tearDown clears it so each test starts with none. The first
 * test shows that without an account only a failure toast appears and the screen stays, and that
 * an account whose unionid matches a member's MS036 logs in as that member. The second shows an
 * unknown account becoming a member whose Mine counters read zero.
 */
package com.melroto.nongjilianmeng.login

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.MS001
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val store = TestServer.server.store()

    @After
    fun tearDown() {
        // Clearing the account after each test gives the next one no authorizable WeChat account,
        // which the first assertions of logsInThroughWeChat rely on.
        ShareSDK.setAccountForTest(Wechat.NAME, null)
    }

    /** Taps the WeChat login and confirms it, and waits for its first toast. */
    private fun LoginActivity.confirmWeChat() {
        findViewById<View>(R.id.lin_login_weChat).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The wait ends as soon as any toast exists, so a caller must reset earlier toasts first
        // or this returns at once.
        TestServer.await { ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun logsInThroughWeChatAndOnlyWithAnAuthorizedAccount() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.confirmWeChat()
        assertEquals("授权失败：没有可授权的Wechat账户", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        store.member("M0003").set("MS036", "u-wangwu")
        ShareSDK.setAccountForTest(Wechat.NAME, mapOf("openid" to "o-wangwu", "unionid" to "u-wangwu", "nickname" to "wangwu", "sex" to "1", "headimgurl" to ""))
        // Without this reset the failure toast above would end confirmWeChat's wait immediately
        // and the count below would read 2.
        ShadowToast.reset()
        activity.confirmWeChat()
        // The toast alone does not prove MS001 was written, so the test also waits for it before
        // checking the prefs.
        TestServer.await { activity.MS001.isNotEmpty() }
        activity.assertLoggedInAs("M0003")
        // Exactly one toast after the reset means the success path showed no extra toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aNewWeChatAccountBecomesAMemberWhoseCountersStartAtZero() {
        ShareSDK.setAccountForTest(Wechat.NAME, mapOf("openid" to "o-new", "unionid" to "u-new", "nickname" to "新会员", "sex" to "1", "headimgurl" to ""))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.confirmWeChat()
        TestServer.await { login.MS001.isNotEmpty() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.lin_main_mine).performClick()
        val counters = listOf(R.id.tv_mine_hencash, R.id.tv_mine_eggcoupon, R.id.tv_mine_nogivecash).map { main.findViewById<TextView>(it) }
        // The counters fill in after the tab's requests answer, so all three must be non-empty
        // before their texts are compared.
        TestServer.await { counters.all { it.text.isNotEmpty() } }
        assertEquals(listOf("0个", "0张", "0只"), counters.map { it.text.toString() })
    }
}
