/*
 * Marks the player ERROR on any MediaPlayer error and announces it; returning true reports the
 * error as handled, so MediaPlayer does not call the completion listener afterwards.
 */
package app.player;

import android.media.MediaPlayer;

import java.io.IOException;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
   public final AudioPlayer player;

   public ErrorListener(AudioPlayer player) {
      this.player = player;
   }

   @Override
   public final boolean onError(MediaPlayer mp, int what, int extra) {
      this.player.state = PlayerState.ERROR;
      new IOException("Player error: what=" + what + ", extra=" + extra);
      this.player.notifyStateChanged();
      return true;
   }
}
