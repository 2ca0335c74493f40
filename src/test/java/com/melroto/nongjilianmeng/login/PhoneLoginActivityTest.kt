/*
 * Tests the SMS-code login screen. openWithCodeSent types the phone, asks the server for a code
 * and waits until the code button disables; the tests then check the countdown, a login with the
 * code the store issued, and the refusal of any other code. store.issuedCode with the argument "1"
 * returns the code the server sent for this phone, so no SMS needs intercepting.
 */
package com.melroto.nongjilianmeng.login

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {
    private val store = TestServer.server.store()
    private val phone = "13900000002"

    /** Opens the screen, asks a code for [phone] and waits until the code button is disabled. */
    private fun openWithCodeSent(): PhoneLoginActivity {
        val activity = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        val codeButton = activity.findViewById<TextView>(R.id.tv_phone_login_code)
        activity.findViewById<EditText>(R.id.edt_phone_login_phone).setText(phone)
        codeButton.performClick()
        // A disabled button is the sign the send went through; the toast and countdown text are
        // checked only after it.
        TestServer.await { !codeButton.isEnabled }
        return activity
    }

    @Test
    fun sendsACodeCountsDownAndLogsInWithIt() {
        val activity = openWithCodeSent()
        val codeButton = activity.findViewById<TextView>(R.id.tv_phone_login_code)
        assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast())
        assertEquals("已发送(59)", codeButton.text.toString())
        // Idling the main looper for 61 seconds runs every countdown tick at once, so the button
        // is back to its re-request text and enabled without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新获取验证码", codeButton.text.toString())
        assertTrue(codeButton.isEnabled)

        activity.logIn(R.id.edt_phone_login_phone, phone, R.id.edt_phone_login_code, store.issuedCode(phone, "1"), R.id.tv_phone_login_login)
        activity.assertLoggedInAs("M0002")
    }

    @Test
    fun aWrongCodeIsRefused() {
        val activity = openWithCodeSent()
        // The wrong code always differs from the issued one: an issued "0000" gives "1111", any
        // other code gives "0000".
        val wrong = if (store.issuedCode(phone, "1") == "0000") "1111" else "0000"
        activity.logIn(R.id.edt_phone_login_phone, phone, R.id.edt_phone_login_code, wrong, R.id.tv_phone_login_login)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
