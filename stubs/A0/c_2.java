package A0;

import channels.EventEmitter;
import channels.StreamListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's BinaryMessenger. It keeps the handler of each method and
 * event channel and lets the front end's stand-in call a method, listen to an event channel and
 * see what the app invokes on a channel.
 */
public final class c_2 {
    public final Map<String, S4.o_2> methodHandlers = new HashMap<>();
    public final Map<String, StreamListener> streamHandlers = new HashMap<>();
    /** Each call the app made toward the front end: channel, method, arguments. */
    public final List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());

    public void setMethodCallHandler(String channel, S4.o_2 handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, StreamListener handler) {
        streamHandlers.put(channel, handler);
    }

    public void send(String name, String method, Object arguments, channel.Callback result) {
        sent.add(new Object[] {name, method, arguments});
    }

    /** The front end calls a method; the returned reply is filled when the handler answers. */
    public R4.j invokeMethod(String channel, String method, Object arguments) {
        R4.j reply = new R4.j();
        S4.o_2 handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new S4.n_2(method, arguments), reply);
        }
        return reply;
    }

    /** The front end listens to an event channel; the returned list receives each event. */
    public List<Object> listen(String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        EventEmitter sink = events::add;
        streamHandlers.get(channel).onListen(sink);
        return events;
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel();
    }
}
