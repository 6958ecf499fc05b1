package app.config;

import app.emoji.MetadataLoader;

/** Stand-in for EmojiCompat's font request config: its metadata loader. */
public final class LoaderConfig {
    public final MetadataLoader loader;

    public LoaderConfig(MetadataLoader loader) {
        this.loader = loader;
    }
}
