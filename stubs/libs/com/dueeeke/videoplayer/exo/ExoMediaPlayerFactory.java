// Stand-in for DKVideoPlayer's ExoMediaPlayerFactory (a renderer, not rebuilt): it only names the player kind.
package com.dueeeke.videoplayer.exo;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class ExoMediaPlayerFactory extends PlayerFactory {
    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }
}
