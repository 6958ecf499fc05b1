package app.emoji;

import java.util.concurrent.Executor;

/**
 * Stand-in for EmojiCompat's font request metadata loader. There is no emoji font to fetch here, so a
 * load fails, on the loading executor, naming the provider asked.
 */
public final class FontMetadataLoader implements MetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final String provider;

    public FontMetadataLoader(String provider) {
        this.provider = provider;
    }

    @Override
    public void load(ExecutorLoadCallback callback) {
        Executor loading;
        synchronized (lock) {
            loading = executor;
        }
        loading.execute(() -> callback.onFailed(new IllegalStateException("No emoji font from " + provider)));
    }
}
