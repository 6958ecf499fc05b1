package app.transport;

/** Stand-in for DataTransport's TransportContext: the backend events are sent to. */
public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }
}
