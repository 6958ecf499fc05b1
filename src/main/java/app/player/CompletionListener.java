/*
 * Handles the end of playback: a PLAYING player becomes STOPPED with its position at the full
 * duration, is rewound to the start, loses its visualizer and announces the change; completions in
 * any other state are ignored.
 */
package app.player;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
   public final AudioPlayer player;

   public CompletionListener(AudioPlayer player) {
      this.player = player;
   }

   @Override
   public final void onCompletion(MediaPlayer mp) {
      if (this.player.state == PlayerState.PLAYING) {
         this.player.state = PlayerState.STOPPED;
         AudioPlayer audioPlayer = this.player;
         audioPlayer.position = audioPlayer.mediaPlayer.getDuration();
         this.player.mediaPlayer.seekTo(0);
         this.player.releaseVisualizer();
         this.player.notifyStateChanged();
      }
   }
}
