package androidx.fragment.app;

/** Stand-in for AndroidX's DefaultSpecialEffectsController.AnimationEffect: an effect of an operation. */
public final class f_2 {
    public final Info c;

    public f_2(F0_2 operation) {
        this.c = new Info(operation);
    }

    /** AndroidX's SpecialEffectsInfo: the operation of an effect. */
    public static final class Info {
        public final F0_2 a;

        Info(F0_2 a) {
            this.a = a;
        }
    }
}
