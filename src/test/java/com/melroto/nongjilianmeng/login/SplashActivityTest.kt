/*
 * Checks the splash start-up flow: after the connectivity broadcast it asks for location, then
 * storage, and only once both are answered opens MainActivity and finishes. The helpers play the
 * platform's part: startSplash delivers the broadcast, answer reads the permission request the
 * splash started for a result, checks which permissions it names, optionally grants them and hands
 * back the results intent. Refused permissions lead to one dialog per group, whose negative button
 * moves on to the next request and whose positive button opens the app's settings page. With no
 * active network a network dialog shows and nothing starts.
 */
package com.melroto.nongjilianmeng.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val location = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    private val storage = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Builds the splash and delivers the connectivity broadcast, as the platform does once the network is known. */
    private fun startSplash(): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling runs the broadcast's receiver and whatever it posts, so the first permission
        // request exists before any test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The user answers the permission request the splash made last, for [expected]; the platform hands the answer back. */
    private fun SplashActivity.answer(expected: List<String>, allow: Boolean) {
        // nextStartedActivityForResult removes the request it returns, so each answer call sees
        // the next one, location first and then storage.
        val asked = shadowOf(this).nextStartedActivityForResult.intent
        val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(expected, names.toList())
        // Granting on the application too makes the app's own permission checks agree with the
        // result delivered below.
        if (allow) shadowOf(app).grantPermissions(*names)
        // Every permission in the request gets the same answer, so the two location names give
        // GRANTED, GRANTED or DENIED, DENIED.
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Handing the intent back as the permission screen's result makes the activity get its
        // permission result callback with these names and codes.
        shadowOf(this).receiveResult(asked, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        // After idling, whatever the result triggers (the next request, a dialog or the main
        // screen) has already happened.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_permission_content).text.toString()

    private fun tapDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<Button>(id).performClick()
        // Idling lets the tap's effect, such as the storage request, run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withTheNetworkUpAsksForLocationThenStorageThenOpensTheMainScreen() {
        val splash = startSplash()
        splash.answer(location, allow = true)
        splash.answer(storage, allow = true)
        // MainActivity is started only after both groups were granted.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusedPermissionsShowTheSettingsDialogs() {
        val splash = startSplash()
        splash.answer(location, allow = false)
        assertEquals("为了能够正常使用本应用,请授予定位权限", dialogText())
        tapDialog(R.id.btn_dialog_permission_negative) // goes on to storage
        splash.answer(storage, allow = false)
        assertEquals("为了能够正常使用本应用,请授予存储权限", dialogText())
        tapDialog(R.id.btn_dialog_permission_positive)
        val settings = shadowOf(splash).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for this app, with data "package:" plus the application's
        // package name.
        assertEquals("package:" + app.packageName, settings.dataString)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun withTheNetworkDownShowsTheNetworkDialogAndStays() {
        // With no active network the broadcast reports no connection, so the splash shows its
        // network dialog instead of asking permissions.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = startSplash()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("网络不给力，请检查网络设置", dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        // Nothing was started, not even MainActivity, and the splash stays open.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
