package events;

import java.util.ArrayList;
import java.util.Arrays;

/** Stand-in for an audio plugin's invokeMethod(method, args...): the args go as a list. */
public final class EventEmitter {
    private final S4.q channel;

    public EventEmitter(S4.q channel) {
        this.channel = channel;
    }

    public void send(String method, Object[] args) {
        channel.a(method, new ArrayList<>(Arrays.asList(args)), null);
    }
}
