package routing;

import android.media.AudioDeviceInfo;
import java.util.Map;

/**
 * Stand-in for media3's AudioCapabilitiesReceiver: its context, audio attributes, routed device
 * and the capabilities it last published.
 */
public final class RouteState {
    public Object listener;
    public Object preferred;
    public AudioDeviceInfo selected;
    public Map<String, Object> published;

    public void publish(Map<String, Object> route) {
        published = route;
    }
}
