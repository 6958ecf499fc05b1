/*
 * Finishes the preparation that load starts: the player becomes prepared and READY, its position
 * restarts at zero, its duration is read from MediaPlayer in milliseconds, and the change is
 * announced.
 */
package app.player;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
   public final AudioPlayer player;

   public PreparedListener(AudioPlayer player) {
      this.player = player;
   }

   @Override
   public final void onPrepared(MediaPlayer mp) {
      AudioPlayer audioPlayer = this.player;
      audioPlayer.prepared = true;
      audioPlayer.position = 0;
      audioPlayer.duration = audioPlayer.mediaPlayer.getDuration();
      audioPlayer.state = PlayerState.READY;
      audioPlayer.notifyStateChanged();
   }
}
