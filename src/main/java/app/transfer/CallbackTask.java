/*
 * Carries an int kind and four untyped values, and run() casts the values to the types that kind
 * needs and performs one action. Kind 0 forwards an upstream-discarded event to a media listener.
 * Kind 1 copies a local file into a content URI. Kind 2 clears a picker request and reports an
 * error through its callback, and kind 3 starts a referrer connection. Kind 1 reports success
 * through DeferredTask kind 3 and failure through a new CallbackTask of kind 2, and it posts both
 * on the request's Handler.
 */
package app.transfer;

import android.net.Uri;
import android.os.Handler;

import app.audio.MainActivityLaunchTask;
import app.picker.PickerRequest;
import app.referral.ActivityHolder;
import app.referral.ReferrerStateListener;
import app.referrer.ReferrerClient;
import app.task.CompletionSource;

import channel.Callback;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;

import ir.fensanor.app.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

/* Runs one of several deferred callbacks, selected by kind. */
public final class CallbackTask implements Runnable {
    /**
     * Picks the branch in run(). A value of the wrong type for that branch fails with
     * ClassCastException only when run() executes, not at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The values come first and the kind last, so new CallbackTask(holder, callback, code,
     * message, 2) builds an error report.
     */
    public CallbackTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        Uri uri;
        switch (this.kind) {
            case 0:
                // first is the dispatcher, which supplies the window index. third is its period
                // id, which dispatchUpstreamDiscarded has already null-checked.
                MediaEventDispatcher mediaEventDispatcher = (MediaEventDispatcher) this.first;
                ((MediaEventListener) this.second).onUpstreamDiscarded(mediaEventDispatcher.windowIndex, (MediaPeriodId) this.third, (MediaLoadInfo) this.fourth);
                return;
            case 1:
                uri = (Uri) this.third;
                String str = (String) this.first;
                PickerRequest holder = (PickerRequest) this.second;
                Callback callback = (Callback) this.fourth;
                try {
                    // A null or empty source path skips the copy and reaches the catch below as an
                    // IllegalStateException, so it is reported as export_failed.
                    if (!(str == null || str.length() == 0)) {
                        File file = new File(str);
                        // The owner is cast to MainActivity to reach its ContentResolver, and mode
                        // "w" opens the destination for writing.
                        OutputStream openOutputStream = ((MainActivity) holder.owner).getContentResolver().openOutputStream(uri, "w");
                        try {
                            if (openOutputStream != null) {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 8192);
                                try {
                                    ByteStreamsKt.copyTo(bufferedInputStream, openOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                } catch (Throwable copyError) {
                                    // closeFinally closes the stream and attaches any close
                                    // failure to copyError as suppressed, so the copy error is the
                                    // one rethrown.
                                    CloseableKt.closeFinally(bufferedInputStream, copyError);
                                    throw copyError;
                                }
                                bufferedInputStream.close();
                                openOutputStream.flush();
                            } else {
                                throw new IllegalArgumentException("Cannot open export destination");
                            }
                        } catch (Throwable streamError) {
                            CloseableKt.closeFinally(openOutputStream, streamError);
                            throw streamError;
                        }
                        openOutputStream.close();
                        String uri2 = uri.toString();
                        ((Handler) holder.handle).post(new DeferredTask(holder, callback, uri2, 3));
                        return;
                    } else {
                        throw new IllegalStateException("Missing source path");
                    }
                } catch (Throwable th) {
                    String message = th.getMessage();
                    if (message == null) {
                        message = "Project export failed";
                    }
                    ((Handler) holder.handle).post(new CallbackTask(holder, callback, "export_failed", message, 2));
                    return;
                }
            case 2:
                // Both request fields are cleared before error is called, so the request is
                // already idle when the callback runs.
                PickerRequest failedHolder = (PickerRequest) this.first;
                failedHolder.pendingResult = null;
                failedHolder.destination = null;
                ((Callback) this.second).error((String) this.third, (String) this.fourth, null);
                return;
            case 3:
                ReferrerClient referrerClient = (ReferrerClient) this.first;
                ActivityHolder activityHolder = (ActivityHolder) this.second;
                Map map = (LinkedHashMap) this.third;
                MainActivityLaunchTask launchTask = (MainActivityLaunchTask) this.fourth;
                try {
                    // If startConnection throws, the install flow still proceeds. Response code 1
                    // is recorded in the map and invoke() is called.
                    referrerClient.startConnection(new ReferrerStateListener(referrerClient, map, activityHolder, launchTask, 14));
                    return;
                } catch (Exception unused) {
                    // The holder's client is cleared only if it still refers to this client, so a
                    // different client stored in the meantime is left in place.
                    ReferrerClient currentClient = (ReferrerClient) activityHolder.referrerClient;
                    if (currentClient == referrerClient) {
                        activityHolder.referrerClient = null;
                    }
                    map.put("install_referrer_response", 1);
                    launchTask.invoke();
                    return;
                }
            default:
                FlutterFirebaseCorePlugin.k((FlutterFirebaseCorePlugin) this.first, (GeneratedAndroidFirebaseCore.CoreFirebaseOptions) this.second, (String) this.third, (CompletionSource) this.fourth);
                return;
        }
    }
}
