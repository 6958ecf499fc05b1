package app.emoji;

import android.support.v4.media.session.b_2;

import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for EmojiCompat's load callback that passes the outcome on and then shuts its executor down. */
public final class ExecutorLoadCallback {
    private final b_2 callback;
    private final ThreadPoolExecutor executor;

    public ExecutorLoadCallback(b_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    /** onFailed */
    public void onFailed(Throwable throwable) {
        try {
            callback.W(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
