package app.scheduling;

import app.backend.TransportBackend;
import app.persist.EventStore;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/** Stand-in for DataTransport's DefaultScheduler: registered backends by name and the store's guard. */
public final class EventScheduler {
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());
    public final Map<String, TransportBackend> backends = new HashMap<>();
    public final EventStore guard;

    public EventScheduler(EventStore guard) {
        this.guard = guard;
    }
}
