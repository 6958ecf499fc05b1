package S4;

/** Stand-in for the Flutter engine's MethodChannel.MethodCallHandler. */
public interface o_2 {
    void onMethodCall(n_2 call, channel.Callback result);
}
