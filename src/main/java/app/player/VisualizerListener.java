/*
 * Forwards Visualizer capture buffers to the player's sink under its player id, sending FFT and
 * waveform data to the matching sink methods.
 */
package app.player;

import android.media.audiofx.Visualizer;

import app.visualizer.VisualizerSink;

public final class VisualizerListener implements Visualizer.OnDataCaptureListener {
   public final AudioPlayer player;

   public VisualizerListener(AudioPlayer player) {
      this.player = player;
   }

   @Override
   public final void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
      // Captures that arrive with a null buffer, or while the MediaPlayer is not playing, are
      // dropped, so paused or stopped players send nothing.
      if (this.player.mediaPlayer.isPlaying() && bytes != null) {
         VisualizerSink sink = this.player.sink;
         if (sink != null) {
            sink.sendFftData(this.player.playerId, bytes);
         }
      }

   }

   @Override
   public final void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
      if (this.player.mediaPlayer.isPlaying() && bytes != null) {
         VisualizerSink sink = this.player.sink;
         if (sink != null) {
            sink.sendWaveformData(this.player.playerId, bytes);
         }
      }

   }
}
