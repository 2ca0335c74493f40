// Stand-in for DKVideoPlayer's VideoView (a renderer, not rebuilt): it plays nothing and keeps the url, the controller (with its title) and the play state.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

public class VideoView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private String url;
    private StandardVideoController controller;
    private int state = STATE_IDLE;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setVideoController(StandardVideoController controller) {
        this.controller = controller;
    }

    /** The controller's title, or null without a controller. */
    public String getTitle() {
        return controller == null ? null : controller.getTitle();
    }

    /** Playing once a url is set. */
    public void start() {
        // Skips the preparing states DKVideoPlayer's passes through, and plays nothing.
        if (url != null && !url.isEmpty()) state = STATE_PLAYING;
    }

    public void pause() {
        if (state == STATE_PLAYING) state = STATE_PAUSED;
    }

    public void resume() {
        if (state == STATE_PAUSED) state = STATE_PLAYING;
    }

    public void release() {
        state = STATE_IDLE;
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** True when the player used the back press itself; this one has no full screen to leave, so false. */
    public boolean onBackPressed() {
        // Always false; DKVideoPlayer's lets full screen or the controller take it.
        return false;
    }
}
