package com.melroto.nongjilianmeng.login

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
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
        ShareSDK.setAccountForTest(Wechat.NAME, null)
    }

    @Test
    fun logsInThroughWeChatAndOnlyWithAnAuthorizedAccount() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val confirm = {
            activity.findViewById<View>(R.id.lin_login_weChat).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            TestServer.await { ShadowToast.shownToastCount() > 0 }
        }
        confirm()
        assertEquals("授权失败：没有可授权的Wechat账户", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        store.member("M0003").set("MS036", "u-wangwu")
        ShareSDK.setAccountForTest(Wechat.NAME, mapOf("openid" to "o-wangwu", "unionid" to "u-wangwu", "nickname" to "wangwu", "sex" to "1", "headimgurl" to ""))
        ShadowToast.reset()
        confirm()
        TestServer.await { activity.MS001.isNotEmpty() }
        activity.assertLoggedInAs("M0003")
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
