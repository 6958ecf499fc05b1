package androidx.fragment.app;

/** Stand-in for AndroidX's FragmentTransition: its platform transition support. */
public final class t0_2 {
    public static final y0_2 a = new y0_2();
}
