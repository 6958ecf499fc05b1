/*
 * Value holder for raw PCM bytes together with their sample rate, channel count and bytes per
 * frame. Equality and hashing go by the array contents, so two instances with the same bytes and
 * format are equal even as separate arrays.
 */
package app.audio;


import java.util.Arrays;

public final class PcmAudio {
    public final byte[] pcm;
    public final int sampleRate;
    public final int channelCount;
    /**
     * PcmGainWriter divides the array length by this to get a frame count, so a zero here makes
     * that division throw ArithmeticException.
     */
    public final int bytesPerFrame;

    public PcmAudio(int sampleRate, int channelCount, int bytesPerFrame, byte[] pcm) {
        this.pcm = pcm;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bytesPerFrame = bytesPerFrame;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PcmAudio)) {
            return false;
        }
        PcmAudio pcmAudio = (PcmAudio) other;
        // Arrays.equals compares element by element, and it treats two null arrays as equal.
        if (!Arrays.equals(this.pcm, pcmAudio.pcm)) {
            return false;
        }
        int i = this.sampleRate;
        int i2 = pcmAudio.sampleRate;
        if (i != i2) {
            return false;
        }
        int i3 = this.channelCount;
        int i4 = pcmAudio.channelCount;
        if (i3 != i4) {
            return false;
        }
        int i5 = this.bytesPerFrame;
        int i6 = pcmAudio.bytesPerFrame;
        if (i5 != i6) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        byte[] bArr = this.pcm;
        // Folds the fields with 31 in the same order equals checks them, so equal instances get
        // equal hashes.
        return (((((Arrays.hashCode(bArr) * 31) + this.sampleRate) * 31) + this.channelCount) * 31) + this.bytesPerFrame;
    }

    @Override
    public final String toString() {
        // Prints every byte of the array, so the text grows with the length of the audio.
        return "PcmAudio(pcm=" + Arrays.toString(this.pcm) + ", sampleRate=" + this.sampleRate + ", channelCount=" + this.channelCount + ", bytesPerFrame=" + this.bytesPerFrame + ")";
    }
}
