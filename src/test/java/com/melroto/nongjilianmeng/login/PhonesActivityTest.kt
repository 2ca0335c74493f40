/*
 * Tests the password login screen and holds two helpers the other login tests share. logIn fills a
 * phone and a second field, taps the login button and waits for a toast other than the SMS-sent
 * one, so it also works on screens that have just sent a code. assertLoggedInAs checks the outcome
 * every login screen shares: the success toast, MS001 and token matching the store's member, the
 * screen finishing and MainActivity started. The password test reopens the screen to show the
 * phone is refilled while no password is kept in the "Account" prefs; the other checks a refused
 * password and a too-short phone.
 */
package com.melroto.nongjilianmeng.login

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.MS002
import com.melroto.nongjilianmeng.common.token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Fills the phone and the second field of a login screen, taps its login button and waits for the answer. */
fun Activity.logIn(phoneId: Int, phone: String, secretId: Int, secret: String, buttonId: Int) {
    findViewById<EditText>(phoneId).setText(phone)
    findViewById<EditText>(secretId).setText(secret)
    findViewById<TextView>(buttonId).performClick()
    // On the code screens the SMS-sent toast is already the latest, so without excluding it the
    // wait would end before the login's answer.
    TestServer.await { ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() != "短信已发送，请注意查收" }
}

/** The login left the member's token and number in the prefs, closed the screen and opened MainActivity. */
fun Activity.assertLoggedInAs(memberNo: String) {
    assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
    assertEquals(memberNo, MS001)
    // The token must equal the one the store holds for this member, not merely be present.
    assertEquals(TestServer.server.store().member(memberNo).token, token)
    assertTrue(isFinishing)
    // nextStartedActivity removes the intent it returns, so a second call on the same activity
    // sees the next started one or null.
    assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
}

@RunWith(RobolectricTestRunner::class)
class PhonesActivityTest {
    private val server = TestServer.server

    private fun open() = Robolectric.buildActivity(PhonesActivity::class.java).setup().get()

    @Test
    fun logsInByPasswordAndRemembersThePhoneButNotThePassword() {
        val activity = open()
        activity.logIn(R.id.edt_phones_phone, "13800000001", R.id.edt_phones_code, "123456", R.id.tv_phones_login)
        activity.assertLoggedInAs("M0001")
        assertEquals("张三", activity.MS002)

        val again = open()
        // A freshly built screen reads the remembered phone back into the field.
        assertEquals("13800000001", again.findViewById<EditText>(R.id.edt_phones_phone).text.toString())
        assertEquals("", again.findViewById<EditText>(R.id.edt_phones_code).text.toString())
        // An empty field alone would not show whether a password was saved, so the prefs file
        // itself is checked.
        assertFalse(again.getSharedPreferences("Account", Context.MODE_PRIVATE).contains("password"))
    }

    @Test
    fun aWrongPasswordShowsTheStandInsMessageAndStays() {
        val activity = open()
        activity.logIn(R.id.edt_phones_phone, "13800000001", R.id.edt_phones_code, "000000", R.id.tv_phones_login)
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        // After a refused login MS001 stays empty, so no member counts as logged in.
        assertEquals("", activity.MS001)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Seven digits are refused by the screen itself: the toast is read right after the click
        // with no wait.
        activity.findViewById<EditText>(R.id.edt_phones_phone).setText("1380000")
        activity.findViewById<TextView>(R.id.tv_phones_login).performClick()
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast())
    }
}
