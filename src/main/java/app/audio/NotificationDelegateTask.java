/*
 * Runs one of two unrelated jobs chosen by mode. Mode 0 finishes an engine transpose request,
 * clearing backingPreparing and answering the callback. Any other mode sets or clears the
 * notification delegate through NotificationDelegates and then resolves a CompletionSource with
 * null. The constructor takes callback before flag, unlike the field order, so callers must keep
 * that argument order.
 */
package app.audio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import channel.Callback;
import app.task.CompletionSource;
import notifications.NotificationDelegates;

public final class NotificationDelegateTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;
    /**
     * Typed as Object because it holds a Callback in mode 0 and a CompletionSource otherwise.
     */
    public final Object callback;

    public NotificationDelegateTask(int mode, Object target, Object callback, boolean flag) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Delivers the transpose result
                AudioEngineChannel engine = (AudioEngineChannel) target;
                Callback callback = (Callback) this.callback;
                boolean success = flag;

                // Cleared before answering, so the engine accepts a new preparation whether or not
                // the transpose succeeded.
                engine.backingPreparing.set(false);
                if (success) {
                    callback.success(Boolean.TRUE);
                } else {
                    callback.error("transpose_failed",
                            "Stop playback and recording before changing key", null);
                }
                break;
            }

            default: {
                // Configures the notification delegate; the completion source is always resolved
                Context context = (Context) target;
                CompletionSource source = (CompletionSource) this.callback;

                try {
                    // Only proceed when the caller belongs to this application
                    boolean trustedCaller = (Binder.getCallingUid()
                            == context.getApplicationInfo().uid);
                    if (!trustedCaller) {
                        Log.e("FirebaseMessaging",
                                "error configuring notification delegate for package "
                                        + context.getPackageName());
                        // Returning here still runs the finally block, so the completion source is
                        // resolved even when configuration is skipped.
                        return;
                    }

                    SharedPreferences prefs =
                            com.google.firebase.messaging.e_2.x(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    // apply writes the preference asynchronously, so it may not be on disk yet
                    // when the delegate changes below.
                    editor.apply();

                    NotificationManager nm =
                            context.getSystemService(NotificationManager.class);

                    boolean flag = this.flag;
                    if (flag) {
                        NotificationDelegates.enableDelegate(nm);
                    } else {
                        // Clear only if currently owned by Google Play services
                        if ("com.google.android.gms".equals(
                                nm.getNotificationDelegate())) {
                            NotificationDelegates.clearDelegate(nm);
                        }
                    }
                } finally {
                    // Resolved with null on every path; an exception from the steps above still
                    // propagates after this runs.
                    source.setResult(null);
                }
                break;
            }
        }
    }

}
