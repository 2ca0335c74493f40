// Stand-in for DKVideoPlayer's global video view settings: it keeps the chosen player factory.
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    /**
     * Only the player factory; DKVideoPlayer's config holds many more settings.
     */
    public final PlayerFactory playerFactory;

    private VideoViewConfig(Builder builder) {
        playerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PlayerFactory playerFactory;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
