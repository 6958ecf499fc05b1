package app.analytics;

import app.player.Playback;
import app.state.StateHolder;
import app.transfer.MediaLoadData;
import app.transfer.MediaLoadInfo;
import app.transfer.MediaPeriodId;

import java.io.IOException;

/** Stand-in for media3's DefaultAnalyticsCollector: its player, its period tracker and the last load error. */
public final class EventCollector {
    public final Playback player;
    public final StateHolder tracker = new StateHolder();
    public int errorWindowIndex;
    public MediaPeriodId errorPeriodId;
    public IOException error;

    public EventCollector(Playback player) {
        this.player = player;
    }

    /**
     * Only records the window, period and exception; media3's collector also notifies its
     * analytics listeners.
     */
    public void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData loadData, MediaLoadInfo loadInfo, IOException error, boolean wasCanceled) {
        this.errorWindowIndex = windowIndex;
        this.errorPeriodId = mediaPeriodId;
        this.error = error;
    }
}
