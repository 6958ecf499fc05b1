package I2;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * API 26 audio focus helper: a request builder for permanent focus.
 */
public final class d_2 {
    public static AudioFocusRequest.Builder f() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }
}
