/*
 * Gives an audio-focus listener instance that takes no action on any focus change.
 */
package app.audio;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    // Focus changes are ignored.
    @Override
    public final void onAudioFocusChange(final int n) {
    }
}
