package mediacommon;

import android.os.Build;

/** Stand-in for media3's Util.SDK_INT. */
public final class PlatformUtil {
    public static final int apiLevel = Build.VERSION.SDK_INT;
}
