package app.event;

import app.relay.RelayHolder;

/** Stand-in for media3's MediaSourceList.ForwardingEventListener: forwards to its list's listener. */
public final class EventRelay {
    public final RelayHolder target;

    public EventRelay(RelayHolder target) {
        this.target = target;
    }
}
