package media;

import android.os.Build;
import java.util.Objects;

/** Stand-in for media3's Util: the SDK level and contains(). */
public final class DeviceUtil {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static boolean contains(Object[] items, Object item) {
        for (Object each : items) {
            if (Objects.equals(each, item)) {
                return true;
            }
        }
        return false;
    }
}
