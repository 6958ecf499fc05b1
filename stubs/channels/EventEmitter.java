package channels;

/** Stand-in for the Flutter engine's EventChannel.EventSink. */
public interface EventEmitter {
    void emit(Object event);
}
