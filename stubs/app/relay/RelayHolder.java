package app.relay;

import app.analytics.EventCollector;

/** Stand-in for media3's MediaSourceList: the listener its sources' events are forwarded to. */
public final class RelayHolder {
    public final EventCollector listener;

    public RelayHolder(EventCollector listener) {
        this.listener = listener;
    }
}
