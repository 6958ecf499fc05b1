package androidx.fragment.app;

/** Stand-in for AndroidX's DefaultSpecialEffectsController.TransitionEffect: whether it runs for a pop. */
public final class o_2 {
    public final boolean o;

    public o_2(boolean isPop) {
        this.o = isPop;
    }
}
