/*
 * Fans media load and format events out to registered listeners, each paired with a handler in a
 * ListenerHolder. The public overloads build a MediaLoadInfo, converting times with
 * MediaUtil.toMillis. The dispatch methods wrap that info, together with this dispatcher, in a
 * task for each listener, and the task's run() reads the window index and period id from the
 * dispatcher. Every task goes to MediaUtil.postOrRun with that listener's handler.
 */
package app.transfer;

import app.media.MediaFormat;
import app.util.MediaUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaEventDispatcher {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;
    /**
     * Holds ListenerHolder entries. Iterating a CopyOnWriteArrayList walks a snapshot, so
     * listeners added or removed during a dispatch don't change that dispatch.
     */
    public final CopyOnWriteArrayList listeners;

    public MediaEventDispatcher(CopyOnWriteArrayList list, int i, MediaPeriodId mediaPeriodId) {
        this.listeners = list;
        this.windowIndex = i;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void notifyFormatChanged(int i, MediaFormat mediaFormat, int i2, Object obj, long j) {
        // The first MediaLoadInfo field is fixed to 1 here, and the end time is the raw constant
        // -9223372036854775807 rather than a converted value.
        dispatchEvent(new MediaLoadInfo(1, i, mediaFormat, i2, obj, MediaUtil.toMillis(j), -9223372036854775807L));
    }

    public void dispatchEvent(MediaLoadInfo mediaLoadInfo) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            // Uses DeferredTask kind 0, which calls onFormatChanged.
            DeferredTask task = new DeferredTask(this, obj, mediaLoadInfo, 0);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }

    public void loadStarted(MediaLoadData mediaLoadData, int i, int i2, MediaFormat mediaFormat, int i3, Object obj, long j, long j2) {
        dispatchLoadStarted(mediaLoadData, new MediaLoadInfo(i, i2, mediaFormat, i3, obj, MediaUtil.toMillis(j), MediaUtil.toMillis(j2)));
    }

    public void dispatchLoadStarted(MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            // LoadListenerTask kind 2 is used for starts, 1 for completions and 0 for
            // cancellations.
            LoadListenerTask task = new LoadListenerTask(this, (MediaEventListener) obj, mediaLoadData, mediaLoadInfo, 2);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }

    public void notifyLoadCompleted(MediaLoadData mediaLoadData, int i) {
        // Fills the remaining fields with -1, null, 0, null and the constant -9223372036854775807
        // for both times, which then pass through toMillis.
        loadCompleted(mediaLoadData, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    public void loadCompleted(MediaLoadData mediaLoadData, int i, int i2, MediaFormat mediaFormat, int i3, Object obj, long j, long j2) {
        dispatchLoadCompleted(mediaLoadData, new MediaLoadInfo(i, i2, mediaFormat, i3, obj, MediaUtil.toMillis(j), MediaUtil.toMillis(j2)));
    }

    public void dispatchLoadCompleted(MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            LoadListenerTask task = new LoadListenerTask(this, (MediaEventListener) obj, mediaLoadData, mediaLoadInfo, 1);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }

    public void loadError(MediaLoadData mediaLoadData, int i, int i2, MediaFormat mediaFormat, int i3, Object obj, long j, long j2, IOException iOException, boolean z) {
        dispatchLoadError(mediaLoadData, new MediaLoadInfo(i, i2, mediaFormat, i3, obj, MediaUtil.toMillis(j), MediaUtil.toMillis(j2)), iOException, z);
    }

    public void notifyLoadError(MediaLoadData mediaLoadData, int i, IOException iOException, boolean z) {
        // Uses the same defaults as notifyLoadCompleted, and passes the exception and flag
        // through.
        loadError(mediaLoadData, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, iOException, z);
    }

    public void dispatchLoadError(MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo, IOException iOException, boolean z) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            // Errors use LoadEventTask kind 0, which calls onLoadError with this dispatcher's
            // window index and period id.
            LoadEventTask task = new LoadEventTask(this, obj, mediaLoadData, mediaLoadInfo, iOException, z, 0);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }

    public void loadCanceled(MediaLoadData mediaLoadData, int i, int i2, MediaFormat mediaFormat, int i3, Object obj, long j, long j2) {
        dispatchLoadCanceled(mediaLoadData, new MediaLoadInfo(i, i2, mediaFormat, i3, obj, MediaUtil.toMillis(j), MediaUtil.toMillis(j2)));
    }

    public void dispatchLoadCanceled(MediaLoadData mediaLoadData, MediaLoadInfo mediaLoadInfo) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            LoadListenerTask task = new LoadListenerTask(this, (MediaEventListener) obj, mediaLoadData, mediaLoadInfo, 0);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }

    public void dispatchUpstreamDiscarded(MediaLoadInfo mediaLoadInfo) {
        MediaPeriodId periodId = this.mediaPeriodId;
        // Fails with NullPointerException before any listener is reached when this dispatcher has
        // no period id. The other dispatch methods don't check it.
        periodId.getClass();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            Object obj = listenerHolder.listener;
            // CallbackTask kind 0 receives the period id separately as its third value.
            CallbackTask task = new CallbackTask(this, obj, periodId, mediaLoadInfo, 0);
            MediaUtil.postOrRun(listenerHolder.handler, task);
        }
    }
}
