package app.audio.task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for a library's event hub: its events keep each event dispatched to them, by code. */
public final class EventDispatcher {
    public final Events events = new Events();

    public static final class Events {
        public final Map<Integer, Serializable> dispatched = new HashMap<>();

        public void dispatch(int code, Serializable event) {
            dispatched.put(code, event);
        }
    }
}
