package app.emoji;

import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for EmojiCompat's load callback that passes the outcome on and then shuts its executor down. */
public final class ExecutorLoadCallback {
    private final LoadCallback callback;
    private final ThreadPoolExecutor executor;

    public ExecutorLoadCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    /** onFailed */
    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
