package io.flutter.plugins.firebase.core;

import app.firebase.AppInstance;
import app.task.CompletionSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for FlutterFire's core plugin: initialises named apps and describes them to the front end. */
public final class FlutterFirebaseCorePlugin {
    public final Map<String, AppInstance> apps = new HashMap<>();

    /** initializeApp's task: registers the app under its name and completes with its description. */
    public static void k(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options, String appName, CompletionSource source) {
        AppInstance app = new AppInstance(appName, options);
        plugin.apps.put(appName, app);
        n(plugin, app, source);
    }

    /** firebaseAppToMap's task: completes with the app's name and options. */
    public static void n(FlutterFirebaseCorePlugin plugin, AppInstance app, CompletionSource source) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("apiKey", app.options.apiKey);
        options.put("appId", app.options.appId);
        options.put("projectId", app.options.projectId);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("name", app.name);
        response.put("options", options);
        source.setResult(response);
    }
}
