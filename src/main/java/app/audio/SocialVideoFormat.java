package app.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Social video presets, all 1080 pixels wide: a 4:5 post and a 9:16 reel. The id is the kind the
 * front end sends.
 */
public enum SocialVideoFormat {
    POST("post", 1350, 8_000_000),
    REEL("reel", 1920, 10_000_000);

    public static final EnumEntries<SocialVideoFormat> entries = EnumEntriesKt.enumEntries(values());

    public final String id;
    public final int height;
    public final int bitrate;

    SocialVideoFormat(String id, int height, int bitrate) {
        this.id = id;
        this.height = height;
        this.bitrate = bitrate;
    }
}
