/*
 * Opens WebViewActivity with type, title and sysid extras and checks the title and content it
 * shows: a course of type YouXueTang loads HTML fetched from BackendServer as data, while
 * AboutUsActivity loads the privacy page by URL. page() reaches the Android WebView under the X5
 * view so Robolectric's shadow can report what was loaded.
 */
package com.melroto.nongjilianmeng.farm.activity

import android.content.Intent
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun open(vararg extras: Pair<String, String>): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
        // Only the given extras are set, so a screen that passes just a type can be opened too.
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /** The X5 view's page: without the X5 core it runs on the system WebView. */
    private fun page(activity: WebViewActivity) =
        shadowOf(activity.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webV_web_view).view as android.webkit.WebView)

    @Test
    fun showsTheCoursePageAndTheAboutPage() {
        val server = TestServer.server
        val course = open("type" to "YouXueTang", "title" to "春耕备耕十问", "sysid" to "301")
        // The course body arrives by request, so the test waits until data has been loaded into
        // the page.
        TestServer.await { page(course).lastLoadDataWithBaseURL != null }
        assertEquals("春耕备耕十问", course.findViewById<TextView>(R.id.tv_head_title).text.toString())
        // The data is the title as an h3 followed by one paragraph of text.
        assertEquals("<h3>春耕备耕十问</h3><p>正文：春耕备耕十问的做法与注意事项。</p>", page(course).lastLoadDataWithBaseURL.data)

        val about = open("type" to "AboutUsActivity")
        assertEquals("版权/隐私声明", about.findViewById<TextView>(R.id.tv_head_title).text.toString())
        val url = server.baseUrl() + "upload/html/privacy.html"
        // The about page loads a URL under the server's upload/html path instead of data, and it
        // is checked at once, with no wait.
        assertEquals(url, page(about).lastLoadedUrl)
        // Fetching that URL shows the server really serves the page, with the same heading.
        assertTrue(URL(url).readText().contains("<h3>版权/隐私声明</h3>"))
    }
}
