package app.persist;

import app.scheduling.EventScheduler;
import app.transport.TransportContext;
import app.transport.TransportEvent;

/** Stand-in for DataTransport's critical section that persists a scheduled event. */
public final class PersistEventTask implements Runnable {
    private final EventScheduler scheduler;
    private final TransportEvent event;

    public PersistEventTask(EventScheduler scheduler, TransportContext transportContext, TransportEvent event) {
        this.scheduler = scheduler;
        this.event = event;
    }

    @Override
    public void run() {
        // Keeps only the event and ignores its context; DataTransport also schedules upload work.
        scheduler.guard.events.add(event);
    }
}
