package com.melroto.nongjilianmeng

import android.os.Looper
import com.melroto.nongjilianmeng.stub.BackendServer
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in, started once for all tests, with the app's server setting pointed at it.
 */
object TestServer {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("nongji.server", it.baseUrl()) }
    }

    /** Runs the main looper until [done] holds (requests answer on other threads). */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
