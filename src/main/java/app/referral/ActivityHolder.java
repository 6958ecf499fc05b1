package app.referral;

import android.content.Intent;

import ir.fensanor.app.MainActivity;

/**
 * The referral links and install referrer of the app: the activity, its channel, whether the
 * front end is ready, the link kept until then and the install-referrer client in use.
 */
public final class ActivityHolder {
    public final Object activity;
    public final Object channel;
    public boolean ready;
    public String pendingUri;
    public Object referrerClient;

    public ActivityHolder(MainActivity activity, J4.c_2 flutterEngine) {
        // SKELETON: helper C completes this class.
        this.activity = activity;
        this.channel = null;
    }

    public static String extractUri(Intent intent) {
        // SKELETON: helper C completes this method.
        return null;
    }
}
