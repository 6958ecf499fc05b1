/*
 * Wraps one MediaPlayer per player id and keeps its lifecycle in the prepared, state, position and
 * duration fields, which the listener classes update from MediaPlayer callbacks. load resets the
 * player, picks a data source by URL prefix and starts asynchronous preparation. PreparedListener,
 * CompletionListener and ErrorListener then change state and call notifyStateChanged, which sends
 * an onStateChanged message carrying only the player id through the sink's plugin channel. The
 * optional sink also receives visualizer capture data, and a reset sends it zero-filled buffers.
 */
package app.player;

import common.ReadResultTask;

import kotlin.jvm.internal.Intrinsics;

import S4.q;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import app.visualizer.VisualizerSink;

import kotlin.text.StringsKt;

public final class AudioPlayer {
   public final String playerId;
   public final MediaPlayer mediaPlayer;
   /**
    * May be null; every use in this class and the listeners checks it first.
    */
   public VisualizerSink sink;
   public Visualizer visualizer;
   public boolean prepared;
   public PlayerState state;
   public int position;
   public int duration;

   public AudioPlayer(String playerId) {
      this.playerId = playerId;
      this.state = PlayerState.UNKNOWN;
      this.mediaPlayer = new MediaPlayer();
   }

   /**
    * Returns the MediaPlayer to its idle state and clears the cached fields, so the player must be
    * loaded again before use.
    */
   public final void resetPlayer() {
      this.mediaPlayer.reset();
      this.prepared = false;
      this.position = 0;
      this.duration = 0;
      this.state = PlayerState.UNKNOWN;
      // One 1024-byte zero buffer serves as both the waveform and the FFT payload.
      byte[] EMPTY_DATA = new byte[1024];

      int i;
      for(i = 0; i < 1024; ++i) {
         EMPTY_DATA[i] = 0;
      }

      // Push zeroed capture data for this player.
      VisualizerSink currentSink = this.sink;
      String id = this.playerId;
      if (currentSink != null) {
         currentSink.sendWaveformData(id, EMPTY_DATA);
      }

      currentSink = this.sink;
      if (currentSink != null) {
         currentSink.sendFftData(id, EMPTY_DATA);
      }

      // The visualizer is released after the zeroed data is pushed, so the sink gets that data
      // before capture stops.
      this.releaseVisualizer();
      this.notifyStateChanged();
   }

   public final void releaseVisualizer() {
      Visualizer current = this.visualizer;
      if (current != null) {
         current.setEnabled(false);
         current.release();
      }

      this.visualizer = null;
   }

   public final void load(AssetManager am, String url) {
      Intrinsics.checkNotNullParameter(url, "url");

      IOException error;
      try {
         this.resetPlayer();
         if (url.startsWith("asset://")) {
            AssetFileDescriptor fd = am.openFd(StringsKt.removePrefix(url, "asset://"));
            Intrinsics.checkNotNullExpressionValue(fd, "openFd(...)");
            try {
               this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
               // The descriptor may be closed once setDataSource returns or fails.
               fd.close();
            }
         } else if (url.startsWith("file://")) {
            this.mediaPlayer.setDataSource(StringsKt.removePrefix(url, "file://"));
         } else {
            this.mediaPlayer.setDataSource(url);
         }

         // Listeners are attached before prepareAsync, so they are in place when the prepared,
         // completion or error callback fires.
         this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
         this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
         this.mediaPlayer.setOnErrorListener(new ErrorListener(this));
         // Returns at once; readiness arrives later through PreparedListener, which sets prepared
         // and READY.
         this.mediaPlayer.prepareAsync();
         return;
      } catch (IOException e) {
         error = e;
      }

      (new Handler(Looper.getMainLooper())).post(new ReadResultTask(this, 20, error));
   }

   /**
    * Does nothing without a sink, and throws if the plugin's channel has not been initialised.
    */
   public final void notifyStateChanged() {
      VisualizerSink currentSink = this.sink;
      if (currentSink != null) {
         String id = this.playerId;
         Intrinsics.checkNotNullParameter(id, "playerId");
         q channel = ((AudioPlayerPlugin) currentSink.plugin).channel;
         if (channel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
         }
         channel.a("onStateChanged", MapsKt.mapOf(new Pair("playerId", id)), null);
      }
   }
}
