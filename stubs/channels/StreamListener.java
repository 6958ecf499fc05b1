package channels;

/** Stand-in for the Flutter engine's EventChannel.StreamHandler. */
public interface StreamListener {
    void onListen(EventEmitter events);

    void onCancel();
}
