package K4;

/** Stand-in for the Flutter engine's DartExecutor: field o is its messenger. */
public final class b_2 {
    public final A0.c_2 o = new A0.c_2();
}
