package app.callback;

/** Stand-in for DataTransport's TransportScheduleCallback. */
public interface ScheduleCallback {
}
