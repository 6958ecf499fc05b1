/*
 * Drives the audio player channel the way the front end does, with Robolectric's shadow media
 * player supplying each source's duration and preparation delay: a load, a wait through
 * preparation, play, and the clock advanced to the end. Each test reads state, position and
 * duration back through getState and, where it matters, the order of the callbacks the app sent on
 * the same channel.
 */
package ir.fensanor.app;

import static ir.fensanor.app.FrontEnd.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final String PLAYER = "ir.fensanor.app/audio_player";

    private final FrontEnd fe = new FrontEnd();

    /**
     * Returns the getState answer for one player id, failing the test if the call errors.
     */
    private Object state(String playerId) {
        return fe.ok(PLAYER, "getState", args("playerId", playerId));
    }

    /** The methods the app has invoked on the player channel. */
    private List<Object> sent() {
        List<Object> methods = new ArrayList<>();
        // Each recorded call holds the channel first and the method second; only this channel's
        // methods are kept, in the order they were sent.
        for (Object[] call : fe.messenger.sent) {
            if (call[0].equals(PLAYER)) {
                methods.add(call[1]);
            }
        }
        return methods;
    }

    /**
     * Advances the main looper's clock, so preparation delays and playback position move by
     * exactly that many milliseconds.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playerLoadsPlaysAndStopsAtTheEnd() {
        String path = new File(fe.activity.getCacheDir(), "song.mp3").getPath();
        // Registers a 3000 ms track with a 200 ms preparation delay for this path, which is why
        // the player only becomes READY after wait(200).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, 200));
        fe.ok(PLAYER, "load", args("playerId", "p1", "url", "file://" + path));
        assertEquals(args("state", "UNKNOWN", "position", 0, "duration", 0), state("p1"));
        // Before preparation ends, the player refuses to play with not_ready.
        assertEquals("not_ready", fe.call(PLAYER, "play", args("playerId", "p1")).errorCode);

        wait(200);
        assertEquals(args("state", "READY", "position", 0, "duration", 3000), state("p1"));
        fe.ok(PLAYER, "play", args("playerId", "p1"));
        wait(1000);
        // After a 1000 ms wait while playing, the position reads 1000.
        assertEquals(args("state", "PLAYING", "position", 1000, "duration", 3000), state("p1"));

        // The visualizer's captures reach the front end while the player plays.
        shadowOf(fe.activity.audioPlayerPlugin.players.get("p1").visualizer).triggerDataCapture();
        // Another 2000 ms reaches the 3000 ms end, so the player stops at its full duration.
        wait(2000);
        assertEquals(args("state", "STOPPED", "position", 3000, "duration", 3000), state("p1"));
        // load clears the visualizer; then READY, PLAYING, the capture and STOPPED.
        assertEquals(List.of("onWaveformData", "onFftData", "onStateChanged", "onStateChanged", "onStateChanged",
                "onWaveformData", "onFftData", "onStateChanged"), sent());
    }

    @Test
    public void playerLoadsAFlutterAsset() {
        // Every data source, asset ones included, reports a 1000 ms duration with no preparation
        // delay, so a 10 ms wait is enough.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        fe.ok(PLAYER, "load", args("playerId", "a", "url", "asset://flutter_assets/audio/watermark.wav"));
        wait(10);
        assertEquals(args("state", "READY", "position", 0, "duration", 1000), state("a"));
    }

    @Test
    public void playerFailsOnAMissingFile() {
        String path = new File(fe.activity.getCacheDir(), "missing.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        fe.ok(PLAYER, "load", args("playerId", "p2", "url", path));
        FrontEnd.idle();
        assertEquals(args("state", "ERROR", "position", 0, "duration", 0), state("p2"));
        // After the visualizer reset, exactly two state changes arrive and nothing else.
        assertEquals(List.of("onWaveformData", "onFftData", "onStateChanged", "onStateChanged"), sent());
        // An id that was never loaded is answered with unknown_player.
        assertEquals("unknown_player", fe.call(PLAYER, "getState", args("playerId", "p3")).errorCode);
    }
}
