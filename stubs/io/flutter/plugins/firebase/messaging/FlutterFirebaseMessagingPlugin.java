package io.flutter.plugins.firebase.messaging;

import app.task.CompletionSource;

import java.util.Collections;
import java.util.Map;

/** Stand-in for FlutterFire's messaging plugin: keeps whether messaging starts by itself. */
public final class FlutterFirebaseMessagingPlugin {
    public boolean autoInitEnabled;

    /** setAutoInitEnabled's task: takes {enabled} and completes with {isAutoInitEnabled}. */
    public static void p(FlutterFirebaseMessagingPlugin plugin, Map arguments, CompletionSource source) {
        plugin.autoInitEnabled = (Boolean) arguments.get("enabled");
        source.setResult(Collections.singletonMap("isAutoInitEnabled", plugin.autoInitEnabled));
    }
}
