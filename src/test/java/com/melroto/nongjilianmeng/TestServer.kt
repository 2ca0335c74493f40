/*
 * Shares one BackendServer across all Robolectric tests and gives them helpers to log a member in,
 * run the main looper until work finishes, and open MainActivity. The lazy server starts on first
 * access and sets the nongji.server system property to its base URL, so code reading that property
 * afterwards reaches this server. loginAs writes the same prefs and TokenStore entry the login
 * screens would. await and quiet let tests wait for answers that are posted back from other
 * threads.
 */
package com.melroto.nongjilianmeng

import android.content.Context
import android.os.Looper
import android.view.View
import com.melroto.nongjilianmeng.common.TokenStore
import com.melroto.nongjilianmeng.stub.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The backend stand-in, started once for all tests, with the app's server setting pointed at it.
 */
object TestServer {
    val server: BackendServer by lazy {
        // The property is set inside also, so from the first access on it holds the URL of this
        // one server.
        BackendServer.start(0).also { System.setProperty("nongji.server", it.baseUrl()) }
    }

    /** Logs [memberNo] in as the login screens leave it: a token the stand-in knows, in the prefs. */
    fun loginAs(memberNo: String) {
        val member = server.store().member(memberNo)
        // The token is built from the member number, e.g. M0001 gets TESTM0001, and is stored on
        // the server's member record so the server knows it.
        member.token = "TEST" + memberNo
        // commit() rather than apply() writes synchronously, so the prefs hold the login before
        // any screen reads them.
        MyApplication.getAppContext()!!.getSharedPreferences("application", Context.MODE_PRIVATE).edit()
            .putString("MS001", memberNo).putString("MS002", member.str("MS002"))
            .putString("MS008", member.str("MS008")).putString("token", member.token).commit()
        // Sets the cached token as well as the prefs, so the next signed request uses this
        // member's token without reloading it.
        TokenStore.setToken(member.token)
    }

    /** Runs the main looper until [done] holds (requests answer on other threads). */
    fun await(done: () -> Boolean) {
        // Gives up after ten seconds without failing; the caller's next assertion then shows what
        // did not arrive.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle() runs every task queued on the main looper, where answers are posted; the
            // short sleep gives the other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle runs anything posted in the same moment that done() became true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** No request in flight: no loading dialog (ProgressDlg's) shows. */
    fun quiet() = ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_dialog_msg) != null }

    /** MainActivity as the app opens it, with the home tab's requests answered. */
    fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { await { quiet() } }
}
