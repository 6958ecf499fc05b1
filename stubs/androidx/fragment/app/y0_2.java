package androidx.fragment.app;

/** Stand-in for AndroidX's FragmentTransitionImpl. */
public class y0_2 {
}
