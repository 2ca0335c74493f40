/*
 * Checks the settings screen's cache entry, its links to feedback and about-us, and logging out.
 * Both the cache and logout actions ask through an alert dialog first. Each test therefore taps
 * the entry and then calls confirm() before reading the results: the cache size label and
 * directory, or the cleared preferences and the login intent.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SystemSettingsActivityTest {
    private fun open() = Robolectric.buildActivity(SystemSettingsActivity::class.java).setup().get()

    /**
     * Presses the negative button of the newest alert dialog, then runs queued main-looper work so
     * anything the click posted has run before the caller asserts.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsAndClearsTheCacheAndOpensFeedbackAndAboutUs() {
        // A 3 KB file in a subdirectory of the cache dir is written before open(), so the size is
        // already there when the label is first filled.
        File(RuntimeEnvironment.getApplication().cacheDir, "img").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(3 * 1024))
        val settings = open()
        val size = settings.findViewById<TextView>(R.id.tv_system_settings_caching)
        // The label is in K units, so any value other than 0K shows the file was counted; the
        // exact figure is not pinned down.
        assertTrue(size.text.toString(), size.text.toString().endsWith("K") && size.text.toString() != "0K")
        settings.findViewById<View>(R.id.lin_system_settings_caching).performClick()
        confirm()
        assertEquals("0K", size.text.toString())
        // Clearing removes the subdirectory too, leaving the cache dir with no entries.
        assertEquals(0, settings.cacheDir.listFiles()!!.size)

        settings.findViewById<View>(R.id.lin_system_settings_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.lin_system_settings_aboutUs).performClick()
        assertEquals(AboutUsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun logOutClearsTheMemberAndGoesBackToLogin() {
        TestServer.loginAs("M0001")
        val settings = open()
        // Confirming empties every stored preference and finishes the screen. It then starts
        // LoginActivity with NEW_TASK and CLEAR_TASK, so the login screen begins a fresh task.
        settings.findViewById<View>(R.id.btn_system_settings_caching).performClick()
        confirm()
        assertEquals(emptyMap<String, Any>(), settings.prefer.all)
        assertTrue(settings.isFinishing)
        val login = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }
}
