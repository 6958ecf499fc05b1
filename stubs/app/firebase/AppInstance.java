package app.firebase;

import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;

/** Stand-in for FirebaseApp: a named app and its options. */
public final class AppInstance {
    public final String name;
    public final GeneratedAndroidFirebaseCore.CoreFirebaseOptions options;

    public AppInstance(String name, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options) {
        this.name = name;
        this.options = options;
    }
}
