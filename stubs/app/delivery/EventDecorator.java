package app.delivery;

import app.transport.TransportEvent;

/** Stand-in for DataTransport's TransportBackend.decorate: the backend's own form of an event. */
public interface EventDecorator {
    TransportEvent decorate(TransportEvent event);
}
