package app.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for media3's Util: posting to a handler and microseconds to milliseconds. */
public final class MediaUtil {
    /** Runs the task at once on the handler's own thread, else posts it there. */
    public static void postOrRun(Handler handler, Runnable task) {
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /** usToMs */
    public static long toMillis(long timeUs) {
        return q0.s_2.V(timeUs);
    }
}
