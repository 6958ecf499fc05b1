package io.flutter.plugins.firebase.core;

/** Stand-in for FlutterFire core's generated messages. */
public final class GeneratedAndroidFirebaseCore {
    /** The options the front end initialises an app with. */
    public static final class CoreFirebaseOptions {
        public String apiKey;
        public String appId;
        public String projectId;
    }
}
