/*
 * Checks that one dispatcher, built with a window index and a period, delivers each load, error,
 * format and discard event to every registered listener through that listener's own handler, so
 * each callback runs on the thread of its handler's looper. Two recorders receive the same
 * sequence of events; the test compares their text logs and confirms that both got the very same
 * info objects. A final case shows that a dispatcher without a period fails before anything is
 * posted.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** MediaEventDispatcher hands each event to every listener, on that listener's own handler. */
@RunWith(RobolectricTestRunner.class)
public class MediaEventDispatcherTest {
    /**
     * A single shared period; every callback asserts it receives this exact instance, so the
     * dispatcher must pass its own period through unchanged.
     */
    static final MediaPeriodId PERIOD = new MediaPeriodId("p");

    /** Notes "event window start-ms thread" for each event, and the infos it got. */
    static final class Recorder implements MediaEventListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<MediaLoadInfo> infos = new CopyOnWriteArrayList<>();

        private void note(String event, int window, MediaPeriodId id, MediaLoadInfo info) {
            assertSame(PERIOD, id);
            // The middle number is the info's start in milliseconds, e.g. loadStarted's 5000000
            // arrives as 5000, and the thread name shows which looper ran the callback.
            events.add(event + " " + window + " " + info.mediaStartTimeMs + " " + Thread.currentThread().getName());
            infos.add(info);
        }

        public void onLoadStarted(int w, MediaPeriodId id, MediaLoadData d, MediaLoadInfo i) { note("started", w, id, i); }
        /**
         * The error line is the exception message followed directly by the boolean flag, so "lost"
         * with true logs as "losttrue".
         */
        public void onLoadError(int w, MediaPeriodId id, MediaLoadData d, MediaLoadInfo i, IOException e, boolean z) { note(e.getMessage() + z, w, id, i); }
        public void onLoadCompleted(int w, MediaPeriodId id, MediaLoadData d, MediaLoadInfo i) { note("completed", w, id, i); }
        public void onLoadCanceled(int w, MediaPeriodId id, MediaLoadData d, MediaLoadInfo i) { note("canceled", w, id, i); }
        public void onUpstreamDiscarded(int w, MediaPeriodId id, MediaLoadInfo i) { note("discarded", w, id, i); }
        public void onFormatChanged(int w, MediaPeriodId id, MediaLoadInfo i) { note("format", w, id, i); }
    }

    @Test
    public void fansOutToEachListenerOnItsHandler() {
        HandlerThread thread = new HandlerThread("other");
        thread.start();
        Recorder main = new Recorder();
        Recorder other = new Recorder();
        CopyOnWriteArrayList<ListenerHolder> listeners = new CopyOnWriteArrayList<>(Arrays.asList(
                new ListenerHolder(new Handler(Looper.getMainLooper()), main),
                new ListenerHolder(new Handler(thread.getLooper()), other)));
        MediaLoadData data = new MediaLoadData();
        // Window 3 and PERIOD are fixed at construction and stamped on every event, which is why
        // each logged line shows window 3.
        MediaEventDispatcher dispatcher = new MediaEventDispatcher(listeners, 3, PERIOD);

        dispatcher.loadStarted(data, 1, 2, null, 0, null, 5000000L, 6000000L);
        dispatcher.loadCompleted(data, 1, 2, null, 0, null, 7000000L, 8000000L);
        dispatcher.loadCanceled(data, 1, 2, null, 0, null, 9000000L, 9500000L);
        dispatcher.notifyLoadError(data, 1, new IOException("lost"), true);
        dispatcher.notifyFormatChanged(2, null, 0, null, 1000L);
        dispatcher.dispatchUpstreamDiscarded(new MediaLoadInfo(1, 2, null, 0, null, 4, 5));
        // Runs the callbacks posted to the "other" thread's looper before the logs are read.
        Shadows.shadowOf(thread.getLooper()).idle();

        // Start times follow the calls above: 5000000, 7000000 and 9000000 become 5000, 7000 and
        // 9000, format's 1000 becomes 1, and the discard keeps the 4 its info was built with; the
        // error call passes no times, so its start is the constant shown.
        String events = "started 3 5000 %1$s, completed 3 7000 %1$s, canceled 3 9000 %1$s, losttrue 3 -9223372036854775807 %1$s, format 3 1 %1$s, discarded 3 4 %1$s";
        assertEquals(String.format(events, Thread.currentThread().getName()), String.join(", ", main.events));
        assertEquals(String.format(events, "other"), String.join(", ", other.events));
        // The dispatcher builds one info per event and hands that same object to both listeners.
        for (int i = 0; i < 6; i++) {
            assertSame(main.infos.get(i), other.infos.get(i));
        }

        // Without a period, a discard fails before any listener hears of it.
        try {
            new MediaEventDispatcher(listeners, 0, null).dispatchUpstreamDiscarded(null);
            fail();
        } catch (NullPointerException expected) {
            Shadows.shadowOf(thread.getLooper()).idle();
            // Each recorder already holds six events, so any listener call from the failed discard
            // would push the total past 12.
            assertEquals(12, main.events.size() + other.events.size());
        }
        thread.quit();
    }
}
