/*
 * Callbacks for media load and format events. Each receives the window index and period id of the
 * dispatcher that raised it.
 */
package app.transfer;

import java.io.IOException;

public interface MediaEventListener {
    void onLoadStarted(int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo);

    /**
     * The boolean is the flag forwarded unchanged from the dispatcher's error call.
     */
    void onLoadError(int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo, IOException iOException, boolean z);

    void onLoadCompleted(int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo);

    void onLoadCanceled(int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo);

    void onUpstreamDiscarded(int i, MediaPeriodId mediaPeriodId, MediaLoadInfo mediaLoadInfo);

    void onFormatChanged(int i, MediaPeriodId mediaPeriodId, MediaLoadInfo mediaLoadInfo);
}
