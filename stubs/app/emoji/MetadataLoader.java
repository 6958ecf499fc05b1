package app.emoji;

/** Stand-in for EmojiCompat's MetadataRepoLoader. */
public interface MetadataLoader {
    void load(ExecutorLoadCallback callback);
}
