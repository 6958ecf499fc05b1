package app.referral;

import android.content.Intent;
import android.net.Uri;

import app.audio.MainActivityLaunchTask;
import app.referrer.ReferrerClient;
import app.transfer.CallbackTask;

import channel.Callback;

import ir.fensanor.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import S4.n_2;
import S4.o_2;
import S4.q;

/**
 * The referral links and install referrer of the app: the activity, its channel, whether the
 * front end is ready, the link kept until then and the install-referrer client in use.
 */
public final class ActivityHolder implements o_2 {
    public final Object activity;
    public final Object channel;
    public boolean ready;
    public String pendingUri;
    public Object referrerClient;

    public ActivityHolder(MainActivity activity, J4.c_2 flutterEngine) {
        this.activity = activity;
        this.channel = new q(flutterEngine.c.o, "ir.fensanor.app/referral");
        ((q) this.channel).b(this);
        // The link the app was launched with waits until the front end is ready.
        this.pendingUri = extractUri(activity.getIntent());
    }

    /**
     * ready marks the front end ready and sends it the kept link, if any, as onReferralUri;
     * getInstallReferrer answers the install-referrer service's map.
     */
    @Override
    public final void onMethodCall(n_2 call, Callback result) {
        if ("ready".equals(call.a)) {
            this.ready = true;
            String uri = this.pendingUri;
            this.pendingUri = null;
            if (uri != null) {
                ((q) this.channel).a("onReferralUri", MapsKt.mapOf(new Pair("uri", uri), new Pair("source", "app_link")), null);
            }
            result.success(null);
        } else if ("getInstallReferrer".equals(call.a)) {
            ReferrerClient client = new ReferrerClient();
            this.referrerClient = client;
            LinkedHashMap map = new LinkedHashMap();
            new CallbackTask(client, this, map, new MainActivityLaunchTask(new AtomicBoolean(), this, result, map), 3).run();
        } else {
            result.notImplemented();
        }
    }

    /** The link an intent carries: its data URI, or null. */
    public static String extractUri(Intent intent) {
        Uri data = intent.getData();
        return data != null ? data.toString() : null;
    }
}
