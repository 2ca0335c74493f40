/*
 * Tests binding a phone to member M0003. setUp clears the member's MS008 in the store, logs M0003
 * in and opens the screen, so every test begins unbound. bind types the phone, asks for a code,
 * waits for the code button to disable, types a code derived from the one the store issued with
 * the argument "5", enters a password and submits, then waits for the answer's toast. The tests
 * check the countdown, a successful bind that writes the phone into MS008 and closes the screen,
 * and a wrong code that leaves MS008 empty.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Looper
import android.widget.EditText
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BindingPhoneActivityTest {
    private val store = TestServer.server.store()
    /**
     * The member record is read and written directly, so the MS008 assertions check what the
     * server stored.
     */
    private val member = store.member("M0003")
    private val phone = "13700000003"
    private lateinit var activity: BindingPhoneActivity

    @Before
    fun setUp() {
        // MS008 is cleared before logging in, so the member starts unbound whatever an earlier
        // test left in it.
        member.set("MS008", "")
        TestServer.loginAs("M0003")
        activity = Robolectric.buildActivity(BindingPhoneActivity::class.java).setup().get()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Types the phone, asks for a code, types [answer] of the code sent and the password, and binds. */
    private fun bind(answer: (sent: String) -> String) {
        val codeButton = activity.findViewById<TextView>(R.id.btn_binding_phone_code)
        type(R.id.edt_binding_phone_phone, phone)
        codeButton.performClick()
        TestServer.await { !codeButton.isEnabled }
        // The callback receives the issued code, so a test can type it back as it is or derive a
        // wrong one from it.
        type(R.id.edt_binding_phone_code, answer(store.issuedCode(phone, "5")))
        type(R.id.edt_binding_phone_password, "111111")
        activity.findViewById<TextView>(R.id.btn_binding_phone_bc).performClick()
        // Until the bind answers, the SMS-sent toast is still the latest, so a different text
        // means the answer arrived.
        TestServer.await { ShadowToast.getTextOfLatestToast() != "短信已发送，请注意查收" }
    }

    @Test
    fun sendsACodeCountsDownAndBindsThePhone() {
        val codeButton = activity.findViewById<TextView>(R.id.btn_binding_phone_code)
        type(R.id.edt_binding_phone_phone, phone)
        codeButton.performClick()
        TestServer.await { !codeButton.isEnabled }
        assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast())
        assertTrue(codeButton.text.startsWith("已发送("))
        // Idling 61 seconds of looper time runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(codeButton.isEnabled)
        assertEquals("重新获取验证码", codeButton.text)

        bind { it }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(phone, member.str("MS008"))
    }

    @Test
    fun aWrongCodeIsRefused() {
        // An issued "0000" is answered with "1111", any other code with "0000", so the typed code
        // never matches.
        bind { if (it == "0000") "1111" else "0000" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A refused bind leaves the stored MS008 as setUp cleared it.
        assertEquals("", member.str("MS008"))
    }
}
