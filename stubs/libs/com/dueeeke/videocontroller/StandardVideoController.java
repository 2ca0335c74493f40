// Stand-in for DKVideoPlayer's StandardVideoController (a renderer's controls, not rebuilt): it keeps the title.
package com.dueeeke.videocontroller;

import android.content.Context;

public class StandardVideoController {
    private String title;

    public StandardVideoController(Context context) {
    }

    /** Adds the default controls, titled (isLive: no seek bar). */
    public void addDefaultControlComponent(String title, boolean isLive) {
        // Only keeps the title; DKVideoPlayer's adds control views.
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
