// Stand-in for DKVideoPlayer's VideoViewManager: it holds the global VideoViewConfig.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static VideoViewConfig config;

    public static void setConfig(VideoViewConfig config) {
        VideoViewManager.config = config;
    }
}
