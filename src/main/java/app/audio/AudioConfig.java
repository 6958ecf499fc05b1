package app.audio;

/** The audio output configuration: the sample rate in Hz and the frames per buffer. */
public final class AudioConfig {
    public final int sampleRate;
    public final int bufferSize;

    public AudioConfig(int sampleRate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }
}
