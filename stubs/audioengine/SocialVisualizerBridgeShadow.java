package audioengine;

import ir.fensanor.app.SocialVisualizerBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device library "audio-engine" behind SocialVisualizerBridge, for Robolectric
 * runs: band levels of PCM and their animation.
 */
@Implements(SocialVisualizerBridge.class)
public class SocialVisualizerBridgeShadow {
    /**
     * Level (0..1) of each of the bins, at centre frequencies spread logarithmically from 40 Hz
     * to 16 kHz (or the Nyquist frequency), of the PCM's channels mixed to mono.
     */
    @Implementation
    protected float[] nativeAnalyzePcm(short[] pcm, int sampleRate, int channels, int bins) {
        int frames = pcm.length / channels;
        float[] levels = new float[bins];
        double top = Math.min(16000, sampleRate / 2.0);
        for (int bin = 0; bin < bins && frames > 0; bin++) {
            double omega = 2 * Math.PI * 40 * Math.pow(top / 40, bin / (double) Math.max(1, bins - 1)) / sampleRate;
            double re = 0;
            double im = 0;
            for (int frame = 0; frame < frames; frame++) {
                double mono = 0;
                for (int channel = 0; channel < channels; channel++) {
                    mono += pcm[frame * channels + channel];
                }
                mono /= channels * 32768.0;
                re += mono * Math.cos(omega * frame);
                im -= mono * Math.sin(omega * frame);
            }
            levels[bin] = (float) Math.min(1, 2 * Math.hypot(re, im) / frames);
        }
        return levels;
    }

    /** The bars with a slow wave running through them at the given time in seconds. */
    @Implementation
    protected float[] nativeAnimateBars(float[] current, float time) {
        float[] bars = new float[current.length];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = current[i] * (float) (0.9 + 0.1 * Math.sin(2 * Math.PI * (time + i / (double) bars.length)));
        }
        return bars;
    }
}
