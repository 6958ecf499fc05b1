package playback;

import mediaplayer.PlayerCore;

/** Stand-in for a media3 component that holds its player. */
public final class PlaybackSession {
    public final Holder playerHolder;

    public PlaybackSession(PlayerCore player) {
        this.playerHolder = new Holder(player);
    }

    public static final class Holder {
        public final PlayerCore player;

        Holder(PlayerCore player) {
            this.player = player;
        }
    }
}
