package f;

/** Stand-in for AndroidX's ActivityResultRegistry.CallbackAndContract: the callback of a key. */
public final class e_2 {
    public final Callback a;

    public e_2(Callback a) {
        this.a = a;
    }

    /** AndroidX's ActivityResultCallback. */
    public interface Callback {
        /** onActivityResult */
        void a(Object result);
    }
}
