package app.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import channels.EventEmitter;
import channels.StreamListener;

/**
 * Two roles, chosen by the constructor: the reader of the audio output configuration (from an
 * Activity), and kind 10, the headset-state stream handler of an AudioEngineChannel.
 */
public final class AudioConfigReader implements StreamListener {
    public final int kind;
    public final AudioEngineChannel channel;
    public final int sampleRate;
    public final int bufferSize;

    /**
     * Reads the output sample rate and frames per buffer. A property the AudioManager does not
     * report falls back to 48000 Hz and 256 frames.
     */
    public AudioConfigReader(Activity activity) {
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.kind = 0;
        this.channel = null;
        this.sampleRate = property(manager, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE, 48000);
        this.bufferSize = property(manager, AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER, 256);
    }

    public AudioConfigReader(AudioEngineChannel channel, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.sampleRate = 0;
        this.bufferSize = 0;
    }

    private static int property(AudioManager manager, String key, int fallback) {
        String value = manager != null ? manager.getProperty(key) : null;
        return value != null ? Integer.parseInt(value) : fallback;
    }

    public final AudioConfig readConfig() {
        return new AudioConfig(this.sampleRate, this.bufferSize);
    }

    /** Keeps the sink for later headset changes and sends the current state at once. */
    @Override
    public final void onListen(EventEmitter events) {
        this.channel.eventSink = events;
        events.emit(this.channel.isHeadsetConnected());
    }

    @Override
    public final void onCancel() {
        this.channel.eventSink = null;
    }
}
