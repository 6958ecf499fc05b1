/*
 * Describes the 16-bit PCM data of a WAV file: its format, the byte offset where the samples
 * begin, and the frame count. It also derives the frame size from the channel count.
 */
package app.audio;

public final class WavLayout {
    public final int channelCount;
    public final int frames;
    public final int sampleRate;
    /**
     * Held as a long so that offsets beyond the int range still fit.
     */
    public final long dataOffset;
    public final int bytesPerFrame;

    public WavLayout(int sampleRate, int channelCount, long dataOffset, int frames) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.dataOffset = dataOffset;
        this.frames = frames;
        // Assumes 2-byte samples, so stereo gives 4 and mono gives 2.
        this.bytesPerFrame = channelCount * 2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WavLayout)) {
            return false;
        }
        WavLayout wavLayout = (WavLayout) other;
        int i = this.sampleRate;
        int i2 = wavLayout.sampleRate;
        if (i != i2) {
            return false;
        }
        int i3 = this.channelCount;
        int i4 = wavLayout.channelCount;
        if (i3 != i4) {
            return false;
        }
        long j = this.dataOffset;
        long j2 = wavLayout.dataOffset;
        if (j != j2) {
            return false;
        }
        int i5 = this.frames;
        int i6 = wavLayout.frames;
        if (i5 != i6) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = this.sampleRate;
        long j = this.dataOffset;
        // Folds the long offset into an int by XOR of its high and low halves, the same way
        // Long.hashCode does.
        return (((((i * 31) + this.channelCount) * 31) + ((int) (j ^ (j >>> 32)))) * 31) + this.frames;
    }

    @Override
    public final String toString() {
        return "WavLayout(sampleRate=" + this.sampleRate + ", channelCount=" + this.channelCount + ", dataOffset=" + this.dataOffset + ", frames=" + this.frames + ")";
    }
}
