package app.media;

/** Stand-in for media3's Format: the format of a loaded track. */
public final class MediaFormat {
}
