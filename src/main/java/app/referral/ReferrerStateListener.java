package app.referral;

import app.audio.MainActivityLaunchTask;
import app.referrer.ReferrerClient;

import java.util.Map;

/**
 * Listener of one install-referrer connection (kind 14, the only kind the app makes): records the
 * service's answer in the map, ends the connection and hands the map to the launch task.
 */
public final class ReferrerStateListener implements ReferrerClient.StateListener {
    public final ReferrerClient client;
    public final Map map;
    public final ActivityHolder holder;
    public final MainActivityLaunchTask launchTask;
    public final int kind;

    public ReferrerStateListener(ReferrerClient client, Map map, ActivityHolder holder, MainActivityLaunchTask launchTask, int kind) {
        this.client = client;
        this.map = map;
        this.holder = holder;
        this.launchTask = launchTask;
        this.kind = kind;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        this.map.put("install_referrer_response", responseCode);
        // Only a connected service has details to give.
        if (responseCode == ReferrerClient.OK) {
            this.map.put("install_referrer", this.client.getInstallReferrer());
        }
        this.client.endConnection();
        // Identity check, so a client started after this one is not cleared.
        if (this.holder.referrerClient == this.client) {
            this.holder.referrerClient = null;
        }
        this.launchTask.invoke();
    }
}
