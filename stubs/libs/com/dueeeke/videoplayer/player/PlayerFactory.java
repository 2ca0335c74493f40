// Stand-in for DKVideoPlayer's player factory type (a renderer, not rebuilt): it only names the player kind.
package com.dueeeke.videoplayer.player;

/**
 * No createPlayer, unlike DKVideoPlayer's.
 */
public abstract class PlayerFactory {
}
