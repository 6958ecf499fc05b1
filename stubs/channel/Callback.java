package channel;

/**
 * Stand-in for the Flutter engine's MethodChannel.Result (the Flutter engine is the host of this
 * app and is not part of it): the answer to one method call.
 */
public interface Callback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
