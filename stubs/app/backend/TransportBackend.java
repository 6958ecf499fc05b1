package app.backend;

/** Stand-in for DataTransport's TransportBackend (its decorate side is app.delivery.EventDecorator). */
public interface TransportBackend {
}
