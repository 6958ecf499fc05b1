package app.transfer;

/** Stand-in for media3's posted load event: kind 2 started, 1 completed, 0 canceled. */
public final class LoadListenerTask implements Runnable {
    private final MediaEventDispatcher dispatcher;
    private final MediaEventListener listener;
    private final MediaLoadData loadData;
    private final MediaLoadInfo loadInfo;
    private final int kind;

    public LoadListenerTask(MediaEventDispatcher dispatcher, MediaEventListener listener, MediaLoadData loadData, MediaLoadInfo loadInfo, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadData = loadData;
        this.loadInfo = loadInfo;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            listener.onLoadStarted(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData, loadInfo);
        } else if (kind == 1) {
            listener.onLoadCompleted(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData, loadInfo);
        } else {
            // Any kind but 2 or 1 reports a cancel; media3 also reports load errors, which this
            // stub never sends.
            listener.onLoadCanceled(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData, loadInfo);
        }
    }
}
