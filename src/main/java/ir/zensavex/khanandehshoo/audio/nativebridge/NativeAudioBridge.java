/*
 * Forwards every public call to a native method of the audio-engine library through the singleton
 * INSTANCE. Each public method calls the private native method of the matching name, so all
 * engine, timeline and transport state lives on the native side. The Java layer adds only null
 * checks on some String arguments. It also maps a null input device id to -1 and converts lyric
 * cue lists into a primitive array.
 */
package ir.zensavex.khanandehshoo.audio.nativebridge;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NativeAudioBridge {
    /**
     * Calls go through this shared instance because all native methods are instance methods.
     */
    public static final NativeAudioBridge INSTANCE = new NativeAudioBridge();

    static {
        // Runs once on first use of the class; if the library cannot be loaded, class
        // initialization fails and no method here can be called.
        System.loadLibrary("audio-engine");
    }

    private native void nativeInit(int sampleRate, int bufferFrames);

    private native void nativeStopEngine();

    private native boolean nativeLoadBackingTrack(String path);

    private native float[] nativeGetBackingWaveform();

    private native boolean nativeStartPreview();

    private native void nativeStopPreview();

    private native void nativeSetMonitorVocalDuringRecording(boolean enabled);

    private native void nativeSetEffectBypass(String effectId, boolean bypassed);

    private native void nativeSetEffectParameter(String effectId, String key, float value);

    private native void nativeSetMonitorEffectsBypass(boolean enabled);

    private native void nativeStartRecording();

    private native void nativePauseRecording();

    private native void nativeResumeRecording();

    private native byte[] nativeReadVocalPcm(int maxBytes);

    private native void nativeSetPreferredInputDevice(int deviceId);

    private native void nativeSetMixerLevels(float vocalGain, float backingGain, float masterGain);

    private native boolean nativeRenderMix(String outputPath);

    private native boolean nativeLoadSuperpoweredTrack(String path);

    /**
     * Receives the Java List of Maps itself, not a serialized form.
     */
    private native boolean nativeLoadClips(List<? extends Map<String, ? extends Object>> clips);

    private native void nativeClearClips();

    /**
     * Returns Java collections built by the native side.
     */
    private native List<Map<String, Object>> nativeListClips();

    private native boolean nativeSetClipOffset(String clipId, double startOffsetSeconds);

    private native boolean nativeSplitClip(String clipId, double offsetFromStartSeconds);

    private native boolean nativeRemoveClip(String clipId);

    private native boolean nativeSetClipGain(String clipId, float gain);

    private native boolean nativeSetClipEnvelope(String clipId, float gain, double fadeInSeconds, double fadeOutSeconds, double releaseSeconds);

    private native void nativeSetMonoMonitor(boolean enabled);

    private native void nativeSetCommunicationPlaybackEnabled(boolean enabled);

    /**
     * Takes a primitive long array, which updateLyricCues builds from a List.
     */
    private native void nativeUpdateLyricCues(long[] timestampsMs);

    private native boolean nativeSetBackingTranspose(int semitones);

    private native Map<String, Object> nativeGetTransportState();

    private native void nativeSeekTransport(double seconds);

    private native void nativeSetSuperpoweredPitch(int semitones);

    private native void nativeSetSuperpoweredTempo(double rate);

    private native void nativeConfigureSuperpowered(int sampleRateHz, int bufferFrames, String cacheDir, String tempDir);

    private native void nativeStartSuperpowered();

    private native void nativePauseSuperpowered();

    private native void nativeStopSuperpowered();

    private native void nativeSeekSuperpowered(double seconds);

    private native Map<String, Object> nativeGetSuperpoweredState();

    private native List<Map<String, Object>> nativeExportClips(String directory);

    private native boolean nativeCanUndo();

    private native boolean nativeCanRedo();

    private native boolean nativeUndoTimeline();

    private native boolean nativeRedoTimeline();

    /**
     * Sample rate and buffer size in frames go to the native engine unchanged; no range checks are
     * made in Java.
     */
    public final void init(int sampleRateHz, int bufferFrames) {
        this.nativeInit(sampleRateHz, bufferFrames);
    }

    public final void stopEngine() {
        this.nativeStopEngine();
    }

    /**
     * Unlike the other track loader below, this makes no null check, so a null path reaches native
     * code as is.
     */
    public final boolean loadBackingTrack(String filePath) {
        return nativeLoadBackingTrack(filePath);
    }

    public final float[] getBackingWaveform() {
        return nativeGetBackingWaveform();
    }

    public final boolean startPreview() {
        return nativeStartPreview();
    }

    public final void stopPreview() {
        this.nativeStopPreview();
    }

    public final void setMonitorVocalDuringRecording(boolean enabled) {
        this.nativeSetMonitorVocalDuringRecording(enabled);
    }

    public final void setEffectBypass(String effectId, boolean bypassed) {
        this.nativeSetEffectBypass(effectId, bypassed);
    }

    public final void setEffectParameter(String effectId, String key, float value) {
        this.nativeSetEffectParameter(effectId, key, value);
    }

    public final void setMonitorEffectsBypass(boolean enabled) {
        this.nativeSetMonitorEffectsBypass(enabled);
    }

    public final void startRecording() {
        this.nativeStartRecording();
    }

    public final void pauseRecording() {
        this.nativePauseRecording();
    }

    public final void resumeRecording() {
        this.nativeResumeRecording();
    }

    /**
     * maxBytes is passed unchanged; the length of the returned array is set by native code.
     */
    public final byte[] readVocalPcm(int maxBytes) {
        return nativeReadVocalPcm(maxBytes);
    }

    /**
     * A null device id is sent as -1, so passing -1 explicitly is indistinguishable from passing
     * null; setPreferredInputDevice(3) sends 3.
     */
    public final void setPreferredInputDevice(Integer deviceId) {
        int value = (deviceId != null) ? deviceId.intValue() : -1;
        this.nativeSetPreferredInputDevice(value);
    }

    /**
     * All three gains are forwarded as is, with no clamping in Java.
     */
    public final void setMixerLevels(float vocalGain, float backingGain, float masterGain) {
        this.nativeSetMixerLevels(vocalGain, backingGain, masterGain);
    }

    public final boolean renderMix(String timestampedOutputPath) {
        return nativeRenderMix(timestampedOutputPath);
    }

    public final boolean loadSuperpoweredTrack(String path) {
        // Throws before reaching native code if path is null.
        Intrinsics.checkNotNullParameter(path, "path");
        return nativeLoadSuperpoweredTrack(path);
    }

    /**
     * The list of maps is handed to native code unchanged, with no copy or validation in Java.
     */
    public final boolean loadClips(List<? extends Map<String, ? extends Object>> manifestJson) {
        return nativeLoadClips(manifestJson);
    }

    public final void clearClips() {
        this.nativeClearClips();
    }

    public final List<Map<String, Object>> listClips() {
        return nativeListClips();
    }

    public final boolean setClipOffset(String clipId, double startOffsetSeconds) {
        // Each clip method below checks clipId for null; the boolean result comes straight from
        // the native call.
        Intrinsics.checkNotNullParameter(clipId, "clipId");
        return nativeSetClipOffset(clipId, startOffsetSeconds);
    }

    public final boolean splitClip(String clipId, double offsetFromStartSeconds) {
        Intrinsics.checkNotNullParameter(clipId, "clipId");
        return nativeSplitClip(clipId, offsetFromStartSeconds);
    }

    public final boolean removeClip(String clipId) {
        Intrinsics.checkNotNullParameter(clipId, "clipId");
        return this.nativeRemoveClip(clipId);
    }

    public final boolean setClipGain(String clipId, float gain) {
        Intrinsics.checkNotNullParameter(clipId, "clipId");
        return nativeSetClipGain(clipId, gain);
    }

    /**
     * All five values go to native code together in one call.
     */
    public final boolean setClipEnvelope(String clipId, float gain, double fadeInSeconds, double fadeOutSeconds, double releaseSeconds) {
        Intrinsics.checkNotNullParameter(clipId, "clipId");
        return this.nativeSetClipEnvelope(clipId, gain, fadeInSeconds, fadeOutSeconds, releaseSeconds);
    }

    public final void setMonoMonitor(boolean enabled) {
        this.nativeSetMonoMonitor(enabled);
    }

    public final void setCommunicationPlaybackEnabled(boolean enabled) {
        this.nativeSetCommunicationPlaybackEnabled(enabled);
    }

    public final void updateLyricCues(List<Long> timestamps) {
        // The array is sized from the list before iterating, then filled in iteration order; an
        // empty list sends a zero-length array, and a null list or null element throws.
        long[] timestampsArray = new long[timestamps.size()];
        int index = 0;
        Iterator it = timestamps.iterator();
        while (it.hasNext()) {
            // Each element is read through Number, so any boxed numeric type converts; for example
            // the list 0, 1500, 3200 becomes the array {0, 1500, 3200}.
            long value = ((Number)it.next()).longValue();
            timestampsArray[index++] = value;
        }
        this.nativeUpdateLyricCues(timestampsArray);
    }

    /**
     * The semitone count is passed unchanged; no limits are applied in Java.
     */
    public final boolean setBackingTranspose(int semitones) {
        return nativeSetBackingTranspose(semitones);
    }

    /**
     * Returns the map produced by native code directly; this layer reads no keys from it.
     */
    public final Map<String, Object> getTransportState() {
        return nativeGetTransportState();
    }

    public final void seekTransport(double seconds) {
        this.nativeSeekTransport(seconds);
    }

    public final void setSuperpoweredPitch(int semitones) {
        this.nativeSetSuperpoweredPitch(semitones);
    }

    public final void setSuperpoweredTempo(double rate) {
        this.nativeSetSuperpoweredTempo(rate);
    }

    /**
     * Both directory strings go to native code without a null check.
     */
    public final void configureSuperpowered(int sampleRateHz, int bufferFrames, String cacheDirectory, String temporaryDirectory) {
        this.nativeConfigureSuperpowered(sampleRateHz, bufferFrames, cacheDirectory, temporaryDirectory);
    }

    public final void startSuperpowered() {
        this.nativeStartSuperpowered();
    }

    public final void pauseSuperpowered() {
        this.nativePauseSuperpowered();
    }

    public final void stopSuperpowered() {
        this.nativeStopSuperpowered();
    }

    public final void seekSuperpowered(double seconds) {
        this.nativeSeekSuperpowered(seconds);
    }

    public final Map<String, Object> getSuperpoweredState() {
        return nativeGetSuperpoweredState();
    }

    /**
     * Throws before the native call if directory is null; the returned list comes straight from
     * native code.
     */
    public final List<Map<String, Object>> exportClips(String directory) {
        Intrinsics.checkNotNullParameter(directory, "directory");
        return nativeExportClips(directory);
    }

    /**
     * Reports the native timeline state; undoTimeline and redoTimeline return their own booleans
     * from native code.
     */
    public final boolean canUndo() {
        return nativeCanUndo();
    }

    public final boolean canRedo() {
        return nativeCanRedo();
    }

    public final boolean undoTimeline() {
        return nativeUndoTimeline();
    }

    public final boolean redoTimeline() {
        return nativeRedoTimeline();
    }
}
