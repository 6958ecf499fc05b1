package mediaplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ObjIntConsumer;

/** Stand-in for media3's player implementation: its skip-silence flag and its listener set. */
public final class PlayerCore {
    public boolean enabled;
    public final Listeners listeners = new Listeners();

    /** media3's ListenerSet: hands each event, with its event flag, to every listener. */
    public static final class Listeners {
        public final List<ObjIntConsumer<FlagEvent>> all = new ArrayList<>();

        public void sendEvent(int eventFlag, FlagEvent event) {
            for (ObjIntConsumer<FlagEvent> listener : all) {
                listener.accept(event, eventFlag);
            }
        }
    }
}
