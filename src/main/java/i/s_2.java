package i;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * API 26 audio focus helper.
 */
public final class s_2 {
    public static int w(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }
}
