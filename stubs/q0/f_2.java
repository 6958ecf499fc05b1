package q0;

/** Stand-in for media3's ListenerSet.Event: an event sent to one listener. */
public interface f_2 {
    /** invoke(listener) */
    void a(Object listener);
}
