/*
 * Opens the video details screen for course 102. It checks that the title comes from the intent
 * and that the description is loaded into the WebView. The player must get the first source's URL
 * and title and start playing, and its state must then follow the activity's pause, resume and
 * destroy.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.dueeeke.videoplayer.player.VideoView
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

@RunWith(RobolectricTestRunner::class)
class VideoDetailsActivityTest {
    @Test
    fun videoCoursePlaysItsFirstSourceAndFollowsTheActivity() {
        val server = TestServer.server
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity::class.java)
            .putExtra("sysid", "102").putExtra("title", "玉米密植栽培").putExtra("url", "course/video.png")
        val controller = Robolectric.buildActivity(VideoDetailsActivity::class.java, intent).setup()
        val activity = controller.get()
        val player = activity.findViewById<VideoView>(R.id.player_video_details)
        // The sources arrive asynchronously; once url is set, playback has been started.
        TestServer.await { player.url != null }

        assertEquals("玉米密植栽培", activity.findViewById<TextView>(R.id.tv_head_title).text.toString())
        // lastLoadDataWithBaseURL holds the HTML the screen passed to the WebView; it is trimmed
        // before comparing.
        val description = shadowOf(activity.findViewById<WebView>(R.id.web_video_details)).lastLoadDataWithBaseURL
        assertEquals("玉米密植栽培：视频讲解与要点。", description.data.trim())
        // The server's base URL plus the upload path of source 1 of course 102.
        assertEquals(server.baseUrl() + "upload/course/102-1.mp4", player.url)
        assertEquals("玉米密植栽培（上）", player.title)
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)

        // Pausing the activity pauses the player, and resuming plays it again.
        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        controller.resume()
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
        // Back goes to the player first; it has nothing to leave, so the screen closes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // After the rest of the lifecycle, the player is back to idle.
        controller.pause().stop().destroy()
        assertEquals(VideoView.STATE_IDLE, player.currentPlayState)
    }
}
