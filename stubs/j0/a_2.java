package j0;

/** Stand-in for CreationExtras.Empty: b is the shared empty extras. */
public final class a_2 extends b_2 {
    public static final b_2 b = new a_2();
}
