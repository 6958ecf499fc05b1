package g;

/** Stand-in for AndroidX's ActivityResultContract.SynchronousResult: a result known without launching. */
public final class a_2 {
    public final Object a;

    public a_2(Object a) {
        this.a = a;
    }
}
