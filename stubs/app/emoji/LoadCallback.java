package app.emoji;

/** Stand-in for EmojiCompat's metadata load callback, which keeps the failure it is told of. */
public class LoadCallback {
    public Throwable failure;

    public void onFailed(Throwable throwable) {
        this.failure = throwable;
    }
}
