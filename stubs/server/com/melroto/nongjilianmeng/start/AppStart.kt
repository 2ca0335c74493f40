// Part of the start (README "Start"), not shipped with the app: runs the app in Robolectric with
// the backend stand-in up. Not a test: surefire runs it only when asked (-Dtest=AppStart).
package com.melroto.nongjilianmeng.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.stub.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the backend stand-in, builds the manifest's launcher activity (MyApplication runs
 * first), lets it go where the app goes and prints what each screen then shows. With
 * -Dstart.phone and -Dstart.password it then logs in through the screens, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = BackendServer.start(0)
        System.setProperty("nongji.server", server.baseUrl())
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launcher).setup().get()
            show(splash)
            // The device is online: the platform delivers the connectivity broadcast; the user
            // allows each permission the app asks for, and the platform hands the answer back.
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            allowPermissions(splash)
            var screen = follow(splash)
            val phone = System.getProperty("start.phone")
            if (!phone.isNullOrEmpty() && screen != null) screen = logIn(screen, phone, System.getProperty("start.password", ""))
        } finally {
            server.stop()
        }
    }

    /** Answers each permission request of [activity] as a user allowing it. */
    private fun allowPermissions(activity: Activity) {
        while (true) {
            val asked = shadowOf(activity).peekNextStartedActivityForResult()?.intent ?: return
            if (asked.action != "android.content.pm.action.REQUEST_PERMISSIONS") return
            shadowOf(activity).nextStartedActivityForResult
            val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            println("   asks for " + names.joinToString { it.substringAfterLast('.') } + ": allowed")
            shadowOf(app).grantPermissions(*names)
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Waits until the screen's requests are answered, then builds and prints the activity it started, if any. */
    private fun follow(from: Activity): Activity? {
        settle()
        val next = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, next).setup().get()
        settle()
        show(activity)
        return activity
    }

    /** Mine tab, "去登录", 账号登录, then phone and password: the login screens a user goes through. */
    private fun logIn(main: Activity, phone: String, password: String): Activity? {
        main.findViewById<View>(R.id.lin_main_mine).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        val login = follow(main) ?: return null
        login.findViewById<View>(R.id.lin_login_zhdl).performClick()
        val phones = follow(login) ?: return null
        phones.findViewById<EditText>(R.id.edt_phones_phone).setText(phone)
        phones.findViewById<EditText>(R.id.edt_phones_code).setText(password)
        phones.findViewById<View>(R.id.tv_phones_login).performClick()
        return follow(phones)
    }

    /** Runs the main looper until no loading dialog shows (requests answer on other threads), at most 10 s. */
    private fun settle() {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_dialog_title) == null } &&
            System.currentTimeMillis() < end)
    }

    private fun show(activity: Activity) {
        val title = activity.findViewById<TextView>(R.id.tv_head_title)?.text
        println("== ${activity.javaClass.name}${if (title.isNullOrEmpty()) "" else " \"$title\""}")
        println("   " + texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("   dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
    }

    /** The texts a user sees: shown text views within the screen. */
    private fun texts(view: View): List<String> {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        if (view is TextView) {
            val shown = view.transformationMethod?.getTransformation(view.text, view) ?: view.text
            return listOfNotNull(shown?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }
}
