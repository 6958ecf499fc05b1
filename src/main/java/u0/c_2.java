package u0;

/**
 * API 26 class-verification point, called before the AudioFocusRequest builder is touched. It has
 * nothing to do at run time.
 */
public final class c_2 {
    public static void c() {
    }
}
