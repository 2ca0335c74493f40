/*
 * Checks that the video tutorial screen loads its two cover images and starts playing its tutorial
 * video from the test server's upload path.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.widget.ImageView
import com.dueeeke.videoplayer.player.VideoView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VideoTutorialsActivityTest {
    @Test
    fun tutorialShowsCoversAndPlaysTheVideoFromTheImageHost() {
        val server = TestServer.server
        val activity = Robolectric.buildActivity(VideoTutorialsActivity::class.java).setup().get()
        val cover1 = activity.findViewById<ImageView>(R.id.img_video_tutorials1)
        val cover2 = activity.findViewById<ImageView>(R.id.img_video_tutorials2)
        // The covers come from the image host (no placeholder is set, so a drawable means loaded).
        TestServer.await { cover1.drawable != null && cover2.drawable != null }
        assertNotNull(cover1.drawable)
        assertNotNull(cover2.drawable)

        val player = activity.findViewById<VideoView>(R.id.player_video_details)
        // The file name is percent-encoded in the URL, and the player must hold exactly this
        // string.
        val video = server.baseUrl() + "upload/wxshop/images2/video/%E6%A0%B8%E9%94%80.mp4"
        assertEquals(video, player.url)
        assertEquals("mp4", player.title)
        // The player is already playing right after setup, with no tap needed.
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
        // A direct request to the same URL returns HTTP 200, so the server really serves the file
        // the player points at.
        assertEquals(200, (URL(video).openConnection() as HttpURLConnection).responseCode)
    }
}
