package app.player;

import android.media.audiofx.Visualizer;

import app.visualizer.VisualizerSink;

import channel.Callback;

import ir.fensanor.app.MainActivity;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import S4.n_2;
import S4.o_2;
import S4.q;

/**
 * The audio player channel: a player per id that loads a URL, plays with a visualizer feeding the
 * front end, and reports its state, position and duration.
 */
public final class AudioPlayerPlugin implements o_2 {
    public final MainActivity activity;
    public final q channel;
    public final VisualizerSink sink;
    public final Map<String, AudioPlayer> players = new HashMap<>();

    public AudioPlayerPlugin(MainActivity activity, J4.c_2 flutterEngine) {
        this.activity = activity;
        this.sink = new VisualizerSink(this);
        this.channel = new q(flutterEngine.c.o, "ir.fensanor.app/audio_player");
        this.channel.b(this);
    }

    /**
     * load {playerId, url} (re)loads the player, which reports READY or ERROR through
     * onStateChanged; play {playerId} starts a prepared player; getState {playerId} gives its
     * state, position and duration in milliseconds.
     */
    @Override
    public final void onMethodCall(n_2 call, Callback result) {
        String playerId = (String) call.a("playerId");
        AudioPlayer player = this.players.get(playerId);
        if ("load".equals(call.a)) {
            if (player == null) {
                player = new AudioPlayer(playerId);
                player.sink = this.sink;
                this.players.put(playerId, player);
            }
            player.load(this.activity.getAssets(), (String) call.a("url"));
            result.success(null);
        } else if (!"play".equals(call.a) && !"getState".equals(call.a)) {
            result.notImplemented();
        } else if (player == null) {
            result.error("unknown_player", "No player is loaded under this id", null);
        } else if ("getState".equals(call.a)) {
            // While playing the position moves; otherwise it is the one last recorded.
            int position = player.state == PlayerState.PLAYING ? player.mediaPlayer.getCurrentPosition() : player.position;
            result.success(MapsKt.mapOf(new Pair("state", player.state.name()), new Pair("position", position), new Pair("duration", player.duration)));
        } else if (!player.prepared) {
            result.error("not_ready", "The player has not finished loading", null);
        } else {
            player.mediaPlayer.start();
            player.state = PlayerState.PLAYING;
            player.releaseVisualizer();
            player.visualizer = new Visualizer(player.mediaPlayer.getAudioSessionId());
            player.visualizer.setDataCaptureListener(new VisualizerListener(player), Visualizer.getMaxCaptureRate() / 2, true, true);
            player.visualizer.setEnabled(true);
            player.notifyStateChanged();
            result.success(null);
        }
    }
}
