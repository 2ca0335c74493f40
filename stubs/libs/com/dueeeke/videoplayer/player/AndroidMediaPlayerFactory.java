// Stand-in for DKVideoPlayer's AndroidMediaPlayerFactory (a renderer, not rebuilt): it only names the player kind.
package com.dueeeke.videoplayer.player;


public class AndroidMediaPlayerFactory extends PlayerFactory {
    public static AndroidMediaPlayerFactory create() {
        return new AndroidMediaPlayerFactory();
    }
}
