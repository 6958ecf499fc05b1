package app.emoji;

import android.content.Context;

/** Stand-in for EmojiCompat's background default loader: the context it loads for. */
public final class EmojiConfigLoader {
    public final Context context;

    public EmojiConfigLoader(Context context) {
        this.context = context;
    }
}
