/*
 * Starts MainActivity under Robolectric and talks to it through the engine's messenger, the way
 * the Flutter side would. call sends a method and blocks in await, which keeps running the main
 * looper until an answer arrives; ok adds the checks for a successful answer. args builds the
 * argument maps used by all of these.
 */
package ir.fensanor.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Plays the Flutter front end's part against a started MainActivity, through the messenger. */
public final class FrontEnd {
    public final MainActivity activity;
    public final A0.c_2 messenger;

    public FrontEnd() {
        // setup() runs the activity through creation, so its channels are registered before any
        // call is made.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().c.o;
    }

    /** Calls a method and waits, running the main looper, until the app answers. */
    public R4.j call(String channel, String method, Object arguments) {
        return await(messenger.invokeMethod(channel, method, arguments));
    }

    /** Calls a method that must succeed and gives its value. */
    public Object ok(String channel, String method, Object arguments) {
        R4.j reply = call(channel, method, arguments);
        // A failed call shows its error code and message in the assertion text.
        assertNull(reply.errorCode + ": " + reply.errorMessage, reply.errorCode);
        assertTrue(method + " is implemented", !reply.notImplemented);
        return reply.value;
    }

    public List<Object> listen(String channel) {
        return messenger.listen(channel);
    }

    public static R4.j await(R4.j reply) {
        // Gives the app up to 30 seconds of wall time; each round runs pending main-looper work,
        // then sleeps 5 ms so work on other threads can post its answer.
        long end = System.currentTimeMillis() + 30_000;
        while (!reply.done && System.currentTimeMillis() < end) {
            idle();
            if (!reply.done) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interruption ends the test as a failure instead of leaving the wait half
                    // done.
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("the app answered", reply.done);
        return reply;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Items are read two at a time: the even position is the key and must be a String, the
        // next is its value; an odd count throws on the missing value, a repeated key keeps the
        // later value, and LinkedHashMap keeps insertion order for printing.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
