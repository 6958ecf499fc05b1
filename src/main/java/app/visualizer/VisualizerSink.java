/*
 * Sends each visualizer capture as a named event whose payload is a two-entry map of the player id
 * and the raw capture bytes, with null as the last argument.
 */
package app.visualizer;

import app.player.AudioPlayerPlugin;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Forwards a player's visualizer captures to the front end through the player plugin's channel. */
public final class VisualizerSink {
    public final AudioPlayerPlugin plugin;

    public VisualizerSink(AudioPlayerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The waveform and FFT calls differ only in the event name.
     */
    public final void sendWaveformData(String playerId, byte[] bytes) {
        this.plugin.channel.a("onWaveformData", MapsKt.mapOf(new Pair("playerId", playerId), new Pair("data", bytes)), null);
    }

    public final void sendFftData(String playerId, byte[] bytes) {
        this.plugin.channel.a("onFftData", MapsKt.mapOf(new Pair("playerId", playerId), new Pair("data", bytes)), null);
    }
}
