package app.callback;

/** Stand-in for DataTransport's TransportScheduleCallback. */
public interface ScheduleCallback {
    /** Called with null once the event is stored, or with the error that stopped it. */
    void onSchedule(Exception error);
}
