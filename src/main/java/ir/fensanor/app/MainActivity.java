/*
 * Builds a set of plugin objects against the engine passed to configureFlutterEngine and routes
 * two kinds of later events to them. Activity results with the picker codes go to the
 * PickerRequest's pending callback. Link URIs from new intents go to the ActivityHolder, either at
 * once or held until it is ready. The fields stay null until configureFlutterEngine has run, so
 * both handlers check them first.
 */
package ir.fensanor.app;

import kotlin.jvm.internal.Intrinsics;

import I4.e_2;

import channel.Callback;

import S4.q;

import app.audio.AudioEngineChannel;
import app.audio.PlatformIntentHandler;
import app.audio.SocialSharePlugin;

import app.player.AudioPlayerPlugin;

import app.picker.PickerRequest;

import app.referral.ActivityHolder;

import app.transfer.CallbackTask;
import app.transfer.DeferredTask;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class MainActivity extends e_2 {

    public AudioEngineChannel audioEngineChannel;
    public PlatformIntentHandler platformIntentHandler;
    public SocialSharePlugin socialSharePlugin;

    /// Picker request whose result is awaited, if any.
    public PickerRequest pickerRequest;
    /**
     * Same handler class as platformIntentHandler, built with 1 instead of 0 as its third
     * argument.
     */
    public PlatformIntentHandler secondPlatformIntentHandler;
    public AudioPlayerPlugin audioPlayerPlugin;

    @Override
    public final void configureFlutterEngine(J4.c_2 flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        audioEngineChannel = new AudioEngineChannel(this, flutterEngine);
        platformIntentHandler = new PlatformIntentHandler(this, flutterEngine, 0);
        secondPlatformIntentHandler = new PlatformIntentHandler(this, flutterEngine, 1);
        socialSharePlugin = new SocialSharePlugin(this, flutterEngine);
        activityHolder = new ActivityHolder(this, flutterEngine);
        pickerRequest = new PickerRequest(this, flutterEngine);
        audioPlayerPlugin = new AudioPlayerPlugin(this, flutterEngine);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once into a local so the checks and the later use see the same object.
        final PickerRequest bridge = pickerRequest;
        // 7411 and 7412 are the request codes of the picker.
        if (bridge == null || (requestCode != 7411 && requestCode != 7412)) {
            // Any other request code, or a result arriving before configureFlutterEngine, is left
            // to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        final Callback cb = bridge.pendingResult;
        // With no caller waiting, the result is dropped without reaching the superclass.
        if (cb == null) return;
        // A failed result or one without data clears the pending state and answers with
        // success(null), so a later result finds no stale callback or destination.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            bridge.pendingResult = null;
            bridge.destination = null;
            cb.success(null);
            return;
        }
        final Uri uri = data.getData();
        Intrinsics.checkNotNull(uri);
        // The URI is handled on the bridge's executor, so this method returns without waiting; the
        // task receives cb along with the URI.
        final ExecutorService s = (ExecutorService) bridge.executor;
        if (requestCode == 7411) {
            // Only code 7411 passes the stored destination string; 7412 gets a DeferredTask
            // without it.
            final String destSub = (String) bridge.destination;
            s.execute(new CallbackTask(destSub, bridge, uri, cb, 1));
        } else {
            s.execute(new DeferredTask(bridge, uri, cb, 2));
        }
    }

    public ActivityHolder activityHolder;

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replaces the activity's stored intent so later getIntent calls see this one.
        setIntent(intent);
        final ActivityHolder holderCopy;
        if ((holderCopy = activityHolder) != null) {
            final String incomingUri = ActivityHolder.extractUri(intent);
            if (incomingUri != null) {
                // Not ready yet: keep the link until it can be delivered.
                if (!holderCopy.ready) {
                    // Only the latest link is kept; a second one arriving before readiness
                    // overwrites the first.
                    holderCopy.pendingUri = incomingUri;
                    return;
                }
                final Map<String, Object> args = MapsKt.mapOf(
                        new Pair("uri", incomingUri),
                        new Pair("source","app_link")
                );
                ((q)holderCopy.channel).a("onReferralUri",args,null);
            }
        }
    }
}
