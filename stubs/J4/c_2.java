package J4;

/** Stand-in for the Flutter engine's FlutterEngine: field c is its DartExecutor. */
public final class c_2 {
    public final K4.b_2 c = new K4.b_2();
}
