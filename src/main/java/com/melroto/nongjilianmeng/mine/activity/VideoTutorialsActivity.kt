/*
 * Plays a tutorial video from the server in a VideoView and shows two cover images. onPause,
 * onResume and onDestroy pass the activity lifecycle on to the player, so playback pauses, resumes
 * and is released along with the screen.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.ui.ImageLoader

class VideoTutorialsActivity : BaseActivity() {

    /**
     * Both cover URLs and the video URL are built on ApiClient.serverUrl, so they follow whichever
     * server the client points to.
     */
    private val coverUrl1 = "${ApiClient.serverUrl}upload/wxshop/images2/video/spbg1.jpg"
    private val coverUrl2 = "${ApiClient.serverUrl}upload/wxshop/images2/video/spbg2.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_tutorials)
    }


    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.player_video_details).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.player_video_details).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.player_video_details).release()
    }

    /**
     * The player gets Back first; the activity closes only when the player reports that it did not
     * consume the press.
     */
    override fun onBackPressed() {
        if (!findViewById<VideoView>(R.id.player_video_details).onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Each call attaches a new StandardVideoController carrying the given title, and sets the URL
     * and controller before start.
     */
    private fun playVideo(url: String, title: String) {
        findViewById<VideoView>(R.id.player_video_details).setUrl(url)
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent(title, false)
        findViewById<VideoView>(R.id.player_video_details).setVideoController(controller)
        findViewById<VideoView>(R.id.player_video_details).start()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_head_title).text = "视频教程"
        ImageLoader.loadImage(findViewById<ImageView>(R.id.img_video_tutorials1), coverUrl1)
        ImageLoader.loadImage(findViewById<ImageView>(R.id.img_video_tutorials2), coverUrl2)
        // Playback starts immediately in initView, with "mp4" as the controller title.
        playVideo("${ApiClient.serverUrl}upload/wxshop/images2/video/%E6%A0%B8%E9%94%80.mp4", "mp4")
    }
}
