/*
 * Delivers one load-error event to a listener. Kind 0 reads the window index and period id from a
 * dispatcher. Any other kind takes them from a Pair and sends the event to the collector reached
 * through an EventRelay.
 */
package app.transfer;

import android.util.Pair;

import app.analytics.EventCollector;
import app.event.EventRelay;
import app.relay.RelayHolder;

import java.io.IOException;

public final class LoadEventTask implements Runnable {
    public final int kind;
    public final MediaLoadData loadData;
    public final MediaLoadInfo loadInfo;
    public final IOException error;
    /**
     * Passed unchanged as the last argument of onLoadError.
     */
    public final boolean errorFlag;
    public final Object first;
    public final Object second;

    public LoadEventTask(Object obj, Object obj2, MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo, IOException iOException, boolean z, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.loadData = mediaLoadData;
        this.loadInfo = mediaLoadInfo;
        this.error = iOException;
        this.errorFlag = z;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaEventDispatcher mediaEventDispatcher = (MediaEventDispatcher) this.first;
                ((MediaEventListener) this.second).onLoadError(mediaEventDispatcher.windowIndex, mediaEventDispatcher.mediaPeriodId, this.loadData, this.loadInfo, this.error, this.errorFlag);
                return;
            default:
                boolean z = this.errorFlag;
                IOException iOException = this.error;
                MediaLoadInfo mediaLoadInfo = this.loadInfo;
                MediaLoadData mediaLoadData = this.loadData;
                // second must be a Pair of an Integer window index and a period id, and first's
                // target chain must end in an EventCollector, or the casts fail.
                Pair pair = (Pair) this.second;
                ((EventCollector) ((RelayHolder) ((EventRelay) this.first).target).listener).onLoadError(((Integer) pair.first).intValue(), (MediaPeriodId) pair.second, mediaLoadData, mediaLoadInfo, iOException, z);
                return;
        }
    }
}
