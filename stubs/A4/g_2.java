package A4;

/**
 * Stand-in for the Flutter engine's EventChannel; its static b0() stands for FlutterInjector,
 * whose field l is the FlutterLoader.
 */
public final class g_2 {
    private static final Injector INJECTOR = new Injector();
    private final A0.c_2 messenger;
    private final String name;

    public g_2(A0.c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setStreamHandler */
    public void i0(channels.StreamListener handler) {
        messenger.setStreamHandler(name, handler);
    }

    public static Injector b0() {
        return INJECTOR;
    }

    public static final class Injector {
        public final M4.f_2 l = new M4.f_2();
    }
}
