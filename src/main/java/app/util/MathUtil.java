package app.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public final class MathUtil {
    /** Index of the first track whose MIME type starts with prefix, or -1 when there is none. */
    public static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) return i;
        }
        return -1;
    }
}
