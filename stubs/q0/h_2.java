package q0;

import android.util.SparseBooleanArray;

/** Stand-in for media3's ListenerSet.ListenerHolder: a listener and the event flags sent to it. */
public final class h_2 {
    public final Object a; // the listener
    public final Flags b = new Flags();
    public boolean c; // an iteration-finished event is due
    public boolean d; // released

    public h_2(Object listener) {
        this.a = listener;
    }

    /** media3's FlagSet.Builder. */
    public static final class Flags {
        public final SparseBooleanArray flags = new SparseBooleanArray();

        /** add */
        public void b(int flag) {
            flags.put(flag, true);
        }
    }
}
