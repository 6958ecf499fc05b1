/*
 * Exposes two native spectrum routines from the audio-engine library through a singleton; the
 * library loads when the class is first initialized, before any call.
 */
package ir.fensanor.app;

import kotlin.jvm.internal.Intrinsics;

public final class SocialVisualizerBridge {
    public static final SocialVisualizerBridge instance = new SocialVisualizerBridge();

    static {
        System.loadLibrary("audio-engine");
    }

    private native float[] nativeAnalyzePcm(short[] pcm, int sampleRate, int channels, int bins);

    private native float[] nativeAnimateBars(float[] current, float energy);

    public static float[] analyzePcm(short[] pcm, int sampleRate, int channels) {
        // Always asks for 72 bins; callers cannot choose the count.
        return instance.nativeAnalyzePcm(pcm, sampleRate, channels, 72);
    }

    public final float[] animateBars(float[] spectrum, float energy) {
        Intrinsics.checkNotNullParameter(spectrum, "spectrum");
        return nativeAnimateBars(spectrum, energy);
    }
}
