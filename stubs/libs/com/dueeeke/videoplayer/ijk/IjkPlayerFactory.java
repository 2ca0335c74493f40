// Stand-in for DKVideoPlayer's IjkPlayerFactory (a renderer, not rebuilt): it only names the player kind.
package com.dueeeke.videoplayer.ijk;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
