package media;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

/** Stand-in for media3's display-info callback: reports 5G NSA/advanced (10) or 4G (5). */
public final class NetworkTypeCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private final NetworkSink sink;

    public NetworkTypeCallback(NetworkSink sink) {
        this.sink = sink;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int type = info.getOverrideNetworkType();
        boolean fiveG = type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        // This stub only stores the type, while media3 also notifies its listeners when the type
        // changes.
        NetworkSink.report(sink, fiveG ? 10 : 5);
    }
}
