package S4;

/** Stand-in for the Flutter engine's MethodChannel: a named channel on the messenger. */
public final class q {
    private final A0.c_2 messenger;
    private final String name;

    public q(A0.c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setMethodCallHandler */
    public void b(o_2 handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** invokeMethod: a call from the app to the front end. */
    public void a(String method, Object arguments, channel.Callback result) {
        messenger.send(name, method, arguments, result);
    }
}
