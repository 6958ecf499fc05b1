/*
 * Robolectric runs each @Implementation method here in place of the NativeAudioBridge method of
 * the same name, so every answer comes from this in-memory model and no audio is played or
 * captured.
 */
package audioengine;

import app.audio.WavFiles;

import app.audio.WavLayout;

import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device library "audio-engine" behind NativeAudioBridge, for Robolectric runs.
 * It keeps the engine's state in memory: a WAV backing track, the transport and the recording
 * (there is no microphone, so the vocal is silent), the player, and the clip timeline with its
 * undo history; it renders and exports 16-bit PCM WAV files.
 */
@Implements(NativeAudioBridge.class)
public class NativeAudioBridgeShadow {
    /** Settings the engine was given (mixer levels, monitoring, effects, input, lyric cues). */
    public Map<String, Object> settings = new HashMap<>();
    int sampleRate = 48000;
    WavLayout backing;
    byte[] backingPcm;
    boolean session;
    boolean paused;
    boolean previewing;
    int transpose;
    Clock transport = new Clock();
    Clock vocal = new Clock();
    long vocalBytesRead;
    File track;
    double trackSeconds;
    boolean playing;
    Clock player = new Clock();
    List<Map<String, Object>> clips = new ArrayList<>();
    ArrayDeque<List<Map<String, Object>>> undo = new ArrayDeque<>();
    ArrayDeque<List<Map<String, Object>>> redo = new ArrayDeque<>();
    int nextClip;

    /** Seconds that run on with real time while running, at a rate. */
    static final class Clock {
        double base;
        long since = -1;
        double rate = 1;

        double now() {
            return since < 0 ? base : base + (System.nanoTime() - since) / 1e9 * rate;
        }

        void run(boolean on) {
            base = now();
            since = on ? System.nanoTime() : -1;
        }

        void seek(double seconds) {
            base = seconds;
            since = since < 0 ? -1 : System.nanoTime();
        }
    }

    /** A fresh engine at the given rate: every field back to its first value. */
    @Implementation
    protected void nativeInit(int sampleRate, int bufferFrames) {
        // bufferFrames is ignored here; only the sample rate carries into the reset state.
        NativeAudioBridgeShadow fresh = new NativeAudioBridgeShadow();
        fresh.sampleRate = sampleRate;
        for (java.lang.reflect.Field field : NativeAudioBridgeShadow.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                field.set(this, field.get(fresh));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implementation
    protected void nativeStopEngine() {
        session = false;
        paused = false;
        previewing = false;
        transport.run(false);
        vocal.run(false);
    }

    @Implementation
    protected boolean nativeLoadBackingTrack(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            WavLayout layout = WavFiles.readLayout(file);
            byte[] pcm = new byte[layout.frames * layout.bytesPerFrame];
            file.seek(layout.dataOffset);
            file.readFully(pcm);
            backing = layout;
            backingPcm = pcm;
            transport.seek(0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Peak level of each of up to 100 equal parts of the backing track. */
    @Implementation
    protected float[] nativeGetBackingWaveform() {
        if (backing == null) {
            return new float[0];
        }
        int bars = Math.min(100, backing.frames);
        float[] levels = new float[bars];
        for (int frame = 0; frame < backing.frames; frame++) {
            int bar = (int) ((long) frame * bars / backing.frames);
            for (int channel = 0; channel < backing.channelCount; channel++) {
                levels[bar] = Math.max(levels[bar], Math.abs(sample(backingPcm, frame * backing.channelCount + channel)) / 32768f);
            }
        }
        return levels;
    }

    static int sample(byte[] pcm, int index) {
        return (short) ((pcm[index * 2] & 255) | (pcm[index * 2 + 1] << 8));
    }

    static void put(byte[] pcm, int index, double value) {
        int clamped = (int) Math.max(-32768, Math.min(32767, Math.round(value)));
        pcm[index * 2] = (byte) clamped;
        pcm[index * 2 + 1] = (byte) (clamped >> 8);
    }

    @Implementation
    protected boolean nativeStartPreview() {
        if (backing == null) {
            return false;
        }
        previewing = true;
        transport.run(true);
        return true;
    }

    @Implementation
    protected void nativeStopPreview() {
        previewing = false;
        transport.run(session && !paused);
    }

    @Implementation
    protected void nativeSetMonitorVocalDuringRecording(boolean enabled) {
        settings.put("monitorVocalDuringRecording", enabled);
    }

    @Implementation
    protected void nativeSetEffectBypass(String effectId, boolean bypassed) {
        settings.put(effectId + ".bypass", bypassed);
    }

    @Implementation
    protected void nativeSetEffectParameter(String effectId, String key, float value) {
        settings.put(effectId + "." + key, value);
    }

    @Implementation
    protected void nativeSetMonitorEffectsBypass(boolean enabled) {
        settings.put("monitorEffectsBypass", enabled);
    }

    @Implementation
    protected void nativeStartRecording() {
        session = true;
        paused = false;
        vocal.seek(0);
        vocalBytesRead = 0;
        vocal.run(true);
        transport.run(true);
    }

    @Implementation
    protected void nativePauseRecording() {
        paused = true;
        vocal.run(false);
        transport.run(previewing);
    }

    @Implementation
    protected void nativeResumeRecording() {
        paused = false;
        vocal.run(session);
        transport.run(session || previewing);
    }

    /** The silent vocal recorded since the last read, 16-bit mono, at most maxBytes. */
    @Implementation
    protected byte[] nativeReadVocalPcm(int maxBytes) {
        // The bytes due grow with wall-clock time, 2 per mono 16-bit frame: at 48000 Hz, 0.5 s
        // recorded makes 48000, so a read after 30000 were taken returns at most 18000 zero bytes.
        long recorded = (long) (vocal.now() * sampleRate) * 2;
        byte[] pcm = new byte[(int) Math.min(maxBytes, recorded - vocalBytesRead)];
        vocalBytesRead += pcm.length;
        return pcm;
    }

    @Implementation
    protected void nativeSetPreferredInputDevice(int deviceId) {
        settings.put("inputDevice", deviceId);
    }

    @Implementation
    protected void nativeSetMixerLevels(float vocalGain, float backingGain, float masterGain) {
        settings.put("vocal", vocalGain);
        settings.put("backing", backingGain);
        settings.put("master", masterGain);
    }

    static float level(Map<String, Object> settings, String key) {
        Object value = settings.get(key);
        return value != null ? (Float) value : 1f;
    }

    /**
     * Mixes the backing track and the vocal recorded so far with the mixer levels into a WAV in
     * the backing track's format; false when there is nothing to render.
     */
    @Implementation
    protected boolean nativeRenderMix(String outputPath) {
        int rate = backing != null ? backing.sampleRate : sampleRate;
        int channels = backing != null ? backing.channelCount : 1;
        int frames = Math.max(backing != null ? backing.frames : 0, (int) (vocal.now() * rate));
        if (frames == 0) {
            return false;
        }
        // Only the backing and master levels scale samples; the vocal level, transpose, monitoring
        // and effect settings are stored but never change the rendered file.
        float backingGain = level(settings, "backing") * level(settings, "master");
        byte[] mix = new byte[frames * channels * 2];
        // The vocal is silent: it gives the mix its length but no signal
        for (int i = 0; backing != null && i < backing.frames * channels; i++) {
            put(mix, i, sample(backingPcm, i) * backingGain);
        }
        return write(new File(outputPath), mix, rate, channels);
    }

    static boolean write(File file, byte[] pcm, int rate, int channels) {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            WavFiles.writeHeader(out, pcm.length, rate, channels);
            out.write(pcm);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The player (Superpowered) loads a WAV file. */
    @Implementation
    protected boolean nativeLoadSuperpoweredTrack(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            WavLayout layout = WavFiles.readLayout(file);
            track = new File(path);
            trackSeconds = (double) layout.frames / layout.sampleRate;
            playing = false;
            player.run(false);
            player.seek(0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // The timeline: clips are maps of id, path (a WAV), startSeconds, offsetSeconds (into the
    // file), durationSeconds, gain, fadeInSeconds and fadeOutSeconds.

    /** Replaces the clips; refused when a clip lacks an id or a readable WAV. */
    @Implementation
    protected boolean nativeLoadClips(List<? extends Map<String, ? extends Object>> list) {
        List<Map<String, Object>> loaded = new ArrayList<>();
        for (Map<String, ?> entry : list) {
            Map<String, Object> clip = new LinkedHashMap<>();
            clip.put("id", entry.get("id"));
            clip.put("path", entry.get("path"));
            clip.put("startSeconds", number(entry, "startSeconds", 0));
            clip.put("offsetSeconds", number(entry, "offsetSeconds", 0));
            clip.put("gain", number(entry, "gain", 1));
            clip.put("fadeInSeconds", number(entry, "fadeInSeconds", 0));
            clip.put("fadeOutSeconds", number(entry, "fadeOutSeconds", 0));
            try (RandomAccessFile file = new RandomAccessFile((String) entry.get("path"), "r")) {
                WavLayout layout = WavFiles.readLayout(file);
                double length = (double) layout.frames / layout.sampleRate - (Double) clip.get("offsetSeconds");
                clip.put("durationSeconds", number(entry, "durationSeconds", length));
            } catch (IOException | RuntimeException e) {
                return false;
            }
            if (!(clip.get("id") instanceof String)) {
                return false;
            }
            loaded.add(clip);
        }
        remember();
        clips = loaded;
        return true;
    }

    static double number(Map<String, ?> map, String key, double fallback) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    /** Keeps the timeline before a change for undo. */
    void remember() {
        undo.push(copy(clips));
        redo.clear();
    }

    static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> clip : list) {
            copy.add(new LinkedHashMap<>(clip));
        }
        return copy;
    }

    Map<String, Object> clip(String id) {
        for (Map<String, Object> clip : clips) {
            if (clip.get("id").equals(id)) {
                return clip;
            }
        }
        return null;
    }

    @Implementation
    protected void nativeClearClips() {
        remember();
        clips = new ArrayList<>();
    }

    @Implementation
    protected List<Map<String, Object>> nativeListClips() {
        return copy(clips);
    }

    @Implementation
    protected boolean nativeSetClipOffset(String clipId, double deltaSeconds) {
        Map<String, Object> clip = clip(clipId);
        if (clip == null) {
            return false;
        }
        remember();
        clip.put("startSeconds", Math.max(0, (Double) clip.get("startSeconds") + deltaSeconds));
        return true;
    }

    /** Cuts a clip in two at a point inside it; the second part gets a new id. */
    @Implementation
    protected boolean nativeSplitClip(String clipId, double offsetFromStartSeconds) {
        Map<String, Object> clip = clip(clipId);
        double duration = clip == null ? 0 : (Double) clip.get("durationSeconds");
        if (offsetFromStartSeconds <= 0 || offsetFromStartSeconds >= duration) {
            return false;
        }
        remember();
        Map<String, Object> second = new LinkedHashMap<>(clip);
        clip.put("durationSeconds", offsetFromStartSeconds);
        second.put("id", clipId + "-" + ++nextClip);
        second.put("startSeconds", (Double) clip.get("startSeconds") + offsetFromStartSeconds);
        second.put("offsetSeconds", (Double) clip.get("offsetSeconds") + offsetFromStartSeconds);
        second.put("durationSeconds", duration - offsetFromStartSeconds);
        clips.add(clips.indexOf(clip) + 1, second);
        return true;
    }

    @Implementation
    protected boolean nativeRemoveClip(String clipId) {
        Map<String, Object> clip = clip(clipId);
        if (clip == null) {
            return false;
        }
        remember();
        return clips.remove(clip);
    }

    @Implementation
    protected boolean nativeSetClipGain(String clipId, float gain) {
        return nativeSetClipEnvelope(clipId, gain, Double.NaN, Double.NaN, Double.NaN);
    }

    /** Sets gain, fades and the offset into the file; NaN keeps a value. */
    @Implementation
    protected boolean nativeSetClipEnvelope(String clipId, float gain, double fadeInSeconds, double fadeOutSeconds, double releaseSeconds) {
        Map<String, Object> clip = clip(clipId);
        if (clip == null) {
            return false;
        }
        remember();
        clip.put("gain", (double) gain);
        String[] keys = {"fadeInSeconds", "fadeOutSeconds", "offsetSeconds"};
        double[] values = {fadeInSeconds, fadeOutSeconds, releaseSeconds};
        for (int i = 0; i < keys.length; i++) {
            if (!Double.isNaN(values[i])) {
                clip.put(keys[i], values[i]);
            }
        }
        return true;
    }

    @Implementation
    protected void nativeSetMonoMonitor(boolean enabled) {
        settings.put("monoMonitor", enabled);
    }

    @Implementation
    protected void nativeSetCommunicationPlaybackEnabled(boolean enabled) {
        settings.put("communicationPlayback", enabled);
    }

    @Implementation
    protected void nativeUpdateLyricCues(long[] timestampsMs) {
        settings.put("lyricCues", timestampsMs);
    }

    /** Refused while recording or previewing. */
    @Implementation
    protected boolean nativeSetBackingTranspose(int semitones) {
        if (session || previewing) {
            return false;
        }
        // The value is only reported back by nativeGetTransportState; no sample of the backing
        // track is transposed.
        transpose = semitones;
        return true;
    }

    @Implementation
    protected Map<String, Object> nativeGetTransportState() {
        Map<String, Object> state = new HashMap<>();
        state.put("positionSeconds", transport.now());
        state.put("durationSeconds", backing != null ? (double) backing.frames / backing.sampleRate : 0.0);
        state.put("recording", session && !paused);
        state.put("previewing", previewing);
        state.put("transpose", transpose);
        return state;
    }

    @Implementation
    protected void nativeSeekTransport(double seconds) {
        transport.seek(seconds);
    }

    @Implementation
    protected void nativeSetSuperpoweredPitch(int semitones) {
        // The pitch is only kept for nativeGetSuperpoweredState; nothing is pitch-shifted.
        settings.put("playerPitch", semitones);
    }

    @Implementation
    protected void nativeSetSuperpoweredTempo(double rate) {
        player.run(playing);
        player.rate = rate;
    }

    @Implementation
    protected void nativeConfigureSuperpowered(int sampleRateHz, int bufferFrames, String cacheDir, String tempDir) {
        // Only the rate is kept; bufferFrames and both directories are ignored.
        settings.put("playerSampleRate", sampleRateHz);
    }

    @Implementation
    protected void nativeStartSuperpowered() {
        playing = track != null;
        player.run(playing);
    }

    @Implementation
    protected void nativePauseSuperpowered() {
        playing = false;
        player.run(false);
    }

    @Implementation
    protected void nativeStopSuperpowered() {
        nativePauseSuperpowered();
        player.seek(0);
    }

    @Implementation
    protected void nativeSeekSuperpowered(double seconds) {
        player.seek(seconds);
    }

    @Implementation
    protected Map<String, Object> nativeGetSuperpoweredState() {
        Map<String, Object> state = new HashMap<>();
        state.put("loaded", track != null);
        state.put("playing", playing);
        // The player clock runs on past the end of the track, so the position is capped at the
        // track's length while playing stays true.
        state.put("positionSeconds", Math.min(player.now(), trackSeconds));
        state.put("durationSeconds", trackSeconds);
        state.put("tempo", player.rate);
        state.put("pitch", settings.get("playerPitch"));
        state.put("sampleRate", settings.get("playerSampleRate"));
        return state;
    }

    /**
     * Writes each clip's part of its file, with its gain and linear fades, as directory/id.wav
     * and lists them with their start on the timeline.
     */
    @Implementation
    protected List<Map<String, Object>> nativeExportClips(String directory) {
        List<Map<String, Object>> exported = new ArrayList<>();
        new File(directory).mkdirs();
        for (Map<String, Object> clip : clips) {
            File out = new File(directory, clip.get("id") + ".wav");
            try (RandomAccessFile in = new RandomAccessFile((String) clip.get("path"), "r")) {
                WavLayout layout = WavFiles.readLayout(in);
                int first = (int) ((Double) clip.get("offsetSeconds") * layout.sampleRate);
                int frames = Math.max(0, Math.min(layout.frames - first, (int) ((Double) clip.get("durationSeconds") * layout.sampleRate)));
                byte[] pcm = new byte[frames * layout.bytesPerFrame];
                in.seek(layout.dataOffset + (long) first * layout.bytesPerFrame);
                in.readFully(pcm);
                double fadeIn = (Double) clip.get("fadeInSeconds") * layout.sampleRate;
                double fadeOut = (Double) clip.get("fadeOutSeconds") * layout.sampleRate;
                for (int i = 0; i < frames * layout.channelCount; i++) {
                    int frame = i / layout.channelCount;
                    double gain = (Double) clip.get("gain") * Math.min(1, Math.min((frame + 1) / Math.max(1, fadeIn), (frames - frame) / Math.max(1, fadeOut)));
                    put(pcm, i, sample(pcm, i) * gain);
                }
                if (!write(out, pcm, layout.sampleRate, layout.channelCount)) {
                    throw new IOException("Cannot write " + out);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("id", clip.get("id"));
            entry.put("path", out.getAbsolutePath());
            entry.put("startSeconds", clip.get("startSeconds"));
            exported.add(entry);
        }
        return exported;
    }

    @Implementation
    protected boolean nativeCanUndo() {
        return !undo.isEmpty();
    }

    @Implementation
    protected boolean nativeCanRedo() {
        return !redo.isEmpty();
    }

    @Implementation
    protected boolean nativeUndoTimeline() {
        return step(undo, redo);
    }

    @Implementation
    protected boolean nativeRedoTimeline() {
        return step(redo, undo);
    }

    boolean step(ArrayDeque<List<Map<String, Object>>> from, ArrayDeque<List<Map<String, Object>>> to) {
        if (from.isEmpty()) {
            return false;
        }
        to.push(copy(clips));
        clips = from.pop();
        return true;
    }
}
