package app.transport;

/** Stand-in for DataTransport's EventInternal: an event to send. */
public final class TransportEvent {
}
