package routing;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for media3's AudioCapabilities: what a capabilities update is computed from. */
public final class RouteEvents {
    public static Map<String, Object> build(Object context, Object attributes, AudioDeviceInfo device) {
        Map<String, Object> route = new HashMap<>();
        route.put("attributes", attributes);
        route.put("deviceId", device == null ? null : device.getId());
        return route;
    }

    /** From an HDMI audio plug broadcast. */
    public static Map<String, Object> fromIntent(Context context, Intent intent, Object attributes, AudioDeviceInfo device) {
        Map<String, Object> route = build(context, attributes, device);
        // Only the plug state is read, while media3 also takes the broadcast's encodings and
        // channel count.
        route.put("plugged", intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1);
        return route;
    }
}
