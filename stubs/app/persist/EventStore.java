package app.persist;

import app.transport.TransportEvent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for DataTransport's event store and its synchronization guard: events kept in memory. */
public final class EventStore {
    public final List<TransportEvent> events = new ArrayList<>();

    /** runCriticalSection */
    public synchronized void runGuarded(PersistEventTask task) {
        task.run();
    }
}
