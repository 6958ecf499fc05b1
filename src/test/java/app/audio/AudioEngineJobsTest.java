/*
 * Exercises the audio engine as the front end does: each test sends calls by name with named
 * arguments over the engine channel of FrontEnd's activity. It checks the answers and error codes,
 * the settings recorded by the native bridge shadow, and the Robolectric shadows of AudioManager,
 * the media codecs, the ContentResolver and the media scanner. Inputs are 16-bit little-endian PCM
 * WAVs written through WavFiles, and outputs are read back sample by sample through the same
 * helpers, so each asserted number can be traced from the input samples and the gains set.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;

import audioengine.NativeAudioBridgeShadow;

import ir.fensanor.app.FrontEnd;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

/** The audio engine calls, each started through MainActivity's audio engine channel, as the front end does. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineJobsTest {
    /**
     * AudioEngineRulesTest imports this name and the static helpers below, so they must stay
     * static.
     */
    static final String CH = "ir.zensavex.khanandehshoo/audio_engine";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FrontEnd app;
    AudioManager audio;

    /**
     * Every test starts from a fresh FrontEnd with configure already answered; the rules test
     * shows superpoweredConfigure failing with not_initialized before configure.
     */
    @Before
    public void start() {
        app = new FrontEnd();
        audio = app.activity.getSystemService(AudioManager.class);
        app.ok(CH, "configure", null);
    }

    /**
     * Arguments come as alternating names and values, as in ok("loadBackingTrack", "path", p); ok
     * yields the call's result.
     */
    Object ok(String method, Object... args) {
        return app.ok(CH, method, FrontEnd.args(args));
    }

    /**
     * Yields the error code of a call expected to be refused, such as invalid_args or load_failed.
     */
    String fails(String method, Object... args) {
        return app.call(CH, method, FrontEnd.args(args)).errorCode;
    }

    /**
     * The map read here holds recording, previewing, positionSeconds and durationSeconds.
     */
    Map<?, ?> transport() {
        return (Map<?, ?>) ok("getTransportState");
    }

    /**
     * Shadow of the bridge singleton; its settings map shows what the engine passed down, under
     * the keys the tests read.
     */
    static NativeAudioBridgeShadow engine() {
        return Shadow.extract(NativeAudioBridge.INSTANCE);
    }

    /**
     * Only names a path under the temporary folder; nothing is created.
     */
    File file(String name) throws IOException {
        return new File(tmp.getRoot(), name);
    }

    /** A 16-bit PCM WAV of the interleaved samples. */
    static File wav(File file, int rate, int channels, int... samples) throws IOException {
        // The header needs the data size in bytes up front, two per 16-bit sample, so 8000 samples
        // give 16000.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            WavFiles.writeHeader(out, samples.length * 2L, rate, channels);
            out.write(pcm(samples));
        }
        return file;
    }

    /**
     * Little-endian shorts, so 16384 becomes the bytes 0x00, 0x40; values beyond 16 bits wrap on
     * the cast.
     */
    static byte[] pcm(int... samples) {
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int sample : samples) {
            bytes.putShort((short) sample);
        }
        return bytes.array();
    }

    static int[] samples(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The layout locates the data chunk, so headers with extra chunks are read as well;
            // frames times bytes per frame gives the data length.
            WavLayout layout = WavFiles.readLayout(in);
            byte[] bytes = new byte[layout.frames * layout.bytesPerFrame];
            in.seek(layout.dataOffset);
            in.readFully(bytes);
            int[] samples = new int[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                // The low byte is masked to stay unsigned while the high byte keeps its sign, so
                // 0x00, 0xC0 decodes to -16384; this assumes 16-bit samples.
                samples[i] = (bytes[2 * i] & 255) | (bytes[2 * i + 1] << 8);
            }
            return samples;
        }
    }

    static int[] fill(int count, int value) {
        int[] samples = new int[count];
        Arrays.fill(samples, value);
        return samples;
    }

    /** One second at 8 kHz, mono: silent first half, then 16384. */
    File backing() throws IOException {
        // Zeroing samples 0 to 3999 over a 16384 fill gives the levels 0 and 0.5 the waveform test
        // expects, and the 4096 of the mixer test.
        int[] samples = fill(8000, 16384);
        Arrays.fill(samples, 0, 4000, 0);
        File file = wav(file("backing.wav"), 8000, 1, samples);
        assertEquals(true, ok("loadBackingTrack", "path", file.getPath()));
        return file;
    }

    /** The device's MP3 codecs, configured as pass-throughs of PCM. */
    static void mp3Codecs(boolean encoder) {
        // Each codec copies its input buffer to its output, so what comes out equals the PCM that
        // went in, and the tests can compare bytes exactly.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("audio/mpeg", copy);
        if (encoder) {
            ShadowMediaCodec.addEncoder("audio/mpeg", copy);
            // The encoder is listed in ShadowMediaCodecList too; renderMixPublishesTaggedMp3OrWav
            // resets that list to reach the WAV path.
            MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.encoder").setIsEncoder(true).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).build()).build());
        }
    }

    @Test
    public void configureGivesTheOutputRate() {
        // 48000 is what configure answers here, regardless of the 8 kHz test files.
        assertEquals(Map.of("sampleRate", 48000), ok("configure"));
    }

    @Test
    public void sessionTakesAndGivesBackFocus() {
        // Focus is requested on start and abandoned on stop; pause and resume toggle the recording
        // flag in between.
        ShadowAudioManager shadow = shadowOf(audio);
        ok("startSession");
        assertNotNull(shadow.getLastAudioFocusRequest());
        assertEquals(true, transport().get("recording"));
        ok("pauseSession");
        assertEquals(false, transport().get("recording"));
        ok("resumeSession");
        assertEquals(true, transport().get("recording"));
        ok("stop");
        assertEquals(false, transport().get("recording"));
        assertNotNull(shadow.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void previewNeedsABackingTrack() throws IOException {
        // Preview is refused with preview_failed until a backing track is loaded.
        assertEquals("preview_failed", fails("startPreview"));
        backing();
        ok("startPreview");
        assertEquals(true, transport().get("previewing"));
        ok("stopPreview");
        assertEquals(false, transport().get("previewing"));
    }

    @Test
    public void backingTrackFromWavFileUrlAssetAndMp3() throws IOException {
        File wav = backing();
        // Level 0.5 matches 16384 out of 32768 full scale; the silent first half gives 0.
        float[] levels = (float[]) ok("getBackingWaveform");
        assertEquals(0f, levels[0], 0f);
        assertEquals(0.5f, levels[levels.length - 1], 0f);
        assertEquals(true, ok("loadBackingTrack", "path", "file://" + wav.getPath()));
        assertEquals(true, ok("loadBackingTrack", "path", "audio/watermark.wav"));
        File mp3 = file("song.mp3");
        // Only a 10-byte ID3 header is on disk; the shadow extractor supplies the MPEG track for
        // that path, and the pass-through decoder returns its 8192 samples, so every level is
        // 0.25.
        Files.write(mp3.toPath(), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()), format, pcm(fill(3000, 8192)));
        mp3Codecs(false);
        assertEquals(true, ok("loadBackingTrack", "path", mp3.getPath()));
        for (float level : (float[]) ok("getBackingWaveform")) {
            assertEquals(0.25f, level, 0f);
        }
        // A missing file fails with load_failed, and a missing path argument with invalid_args.
        assertEquals("load_failed", fails("loadBackingTrack", "path", "/nowhere.wav"));
        assertEquals("invalid_args", fails("loadBackingTrack"));
    }

    @Test
    public void transposeIsRefusedWhileRecordingOrPreviewing() throws IOException {
        // -6 is accepted while idle; the same kind of call is refused during a session and during
        // preview, and 7 is out of range.
        assertEquals(true, ok("setBackingTranspose", "semitones", -6));
        ok("startSession");
        assertEquals("transpose_failed", fails("setBackingTranspose", "semitones", 2));
        ok("stop");
        backing();
        ok("startPreview");
        assertEquals("transpose_failed", fails("setBackingTranspose", "semitones", 2));
        assertEquals("invalid_args", fails("setBackingTranspose", "semitones", 7));
    }

    @Test
    public void playerLoadsPlaysSeeksAndStops() throws IOException {
        ok("superpoweredConfigure");
        // The asset flag takes the path from the app's assets; the state later reports the second
        // file's duration, one second of silence at 8 kHz.
        assertEquals(true, ok("superpoweredLoad", "path", "audio/watermark.wav", "asset", true));
        assertEquals(true, ok("superpoweredLoad", "path", wav(file("p.wav"), 8000, 1, fill(8000, 0)).getPath()));
        ok("superpoweredStart");
        assertEquals(true, ((Map<?, ?>) ok("superpoweredState")).get("playing"));
        // Tempo 2.0 and pitch 3 are read back as set, a seek while paused puts the position at 0.5
        // s, and stop resets it to 0.
        ok("superpoweredSetTempo", "rate", 2.0);
        ok("superpoweredSetPitch", "cents", 3);
        ok("superpoweredPause");
        ok("superpoweredSeek", "position", 0.5);
        Map<?, ?> state = (Map<?, ?>) ok("superpoweredState");
        assertEquals(Arrays.asList(false, 0.5, 1.0, 2.0, 3), Arrays.asList(state.get("playing"),
                state.get("positionSeconds"), state.get("durationSeconds"), state.get("tempo"), state.get("pitch")));
        ok("superpoweredStop");
        assertEquals(0.0, ((Map<?, ?>) ok("superpoweredState")).get("positionSeconds"));
        assertEquals("superpowered_load_failed", fails("superpoweredLoad", "path", "/nowhere.wav"));
    }

    @Test
    public void transportSeeks() throws IOException {
        backing();
        // The one-second backing sets durationSeconds, and the seek position is read back as
        // given.
        ok("seekTransport", "position", 0.25);
        assertEquals(0.25, transport().get("positionSeconds"));
        assertEquals(1.0, transport().get("durationSeconds"));
    }

    @Test
    public void clipTimelineEditsWithUndoAndRedo() throws IOException {
        String path = wav(file("take.wav"), 8000, 1, fill(8000, 100)).getPath();
        assertEquals(true, ok("loadClips", "clips", List.of(Map.of("id", "a", "path", path))));
        // Worked: the one-second clip moves to start 0.5; splitting 0.25 s into it leaves a second
        // clip at 0.75 that starts 0.25 s into the source and lasts 0.75 s.
        assertEquals(true, ok("updateClipOffset", "clipId", "a", "deltaSeconds", 0.5));
        assertEquals(true, ok("splitClip", "clipId", "a", "positionSeconds", 0.25));
        List<?> clips = (List<?>) ok("listClips");
        assertEquals(2, clips.size());
        Map<?, ?> second = (Map<?, ?>) clips.get(1);
        assertEquals(Arrays.asList(0.75, 0.25, 0.75), Arrays.asList(second.get("startSeconds"),
                second.get("offsetSeconds"), second.get("durationSeconds")));
        assertEquals(true, ok("setClipGain", "clipId", "a", "gain", 0.5));
        assertEquals(true, ok("updateClipEnvelope", "clipId", "a", "gain", 2.0, "fadeInSeconds", 0.1));
        // The second clip's id is generated, so it is read from the list; an unknown id answers
        // false rather than an error.
        assertEquals(true, ok("deleteClip", "clipId", second.get("id")));
        assertEquals(false, ok("deleteClip", "clipId", "nothing"));
        assertEquals(1, ((List<?>) ok("listClips")).size());
        assertEquals(true, ok("undoTimeline"));
        assertEquals(2, ((List<?>) ok("listClips")).size());
        // After one undo both directions are open: earlier edits remain to undo and the deletion
        // can be redone.
        assertEquals(Map.of("canUndo", true, "canRedo", true), ok("historyState"));
        assertEquals(true, ok("redoTimeline"));
        ok("clearClips");
        assertEquals(List.of(), ok("listClips"));
        // After clearClips there is nothing left to redo, so redoTimeline answers false.
        assertEquals(false, ok("redoTimeline"));
    }

    @Test
    public void monitoringAndRouting() {
        ok("setMonoMonitor", "enabled", true);
        // The bypass flag is passed under the name ignore and stored as monitorEffectsBypass.
        ok("setMonitorEffectsBypass", "ignore", false);
        ok("setMonitorVocalDuringRecording", "enabled", false);
        Map<String, Object> settings = engine().settings;
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(settings.get("monoMonitor"),
                settings.get("monitorEffectsBypass"), settings.get("monitorVocalDuringRecording")));
        // Earpiece routing is refused until an earpiece output exists; once routed, the audio mode
        // is in-communication and the engine records communicationPlayback.
        assertEquals(false, ok("setPlaybackRoute", "earpiece", true));
        shadowOf(audio).addOutputDevice(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), false);
        assertEquals(true, ok("setPlaybackRoute", "earpiece", true));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(true, settings.get("communicationPlayback"));
        ok("setSpeakerVolume", "level", 0.5);
        // Level 0.5 sets half the maximum volume on stream 3, the music stream.
        assertEquals(audio.getStreamMaxVolume(3) / 2, audio.getStreamVolume(3));
        ok("setBackingProtectionEnabled", "enabled", true);
        // Adding a wired headset output turns isHeadsetConnected to true.
        assertEquals(false, ok("isHeadsetConnected"));
        shadowOf(audio).addOutputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET), false);
        assertEquals(true, ok("isHeadsetConnected"));
    }

    static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Test
    public void effectsAndMixerLevels() throws IOException {
        // Effect values are stored in settings under effectId.parameterId as floats.
        ok("applyEffectParameter", "effectId", "reverb", "parameterId", "mix", "value", 0.25);
        ok("setEffectBypass", "effectId", "reverb", "bypass", true);
        assertEquals(0.25f, engine().settings.get("reverb.mix"));
        assertEquals(true, engine().settings.get("reverb.bypass"));
        backing();
        // Worked: the backing's last frame is 16384, and backing 0.5 times master 0.5 gives 4096.
        ok("setMixerLevels", "vocal", 1.0, "backing", 0.5, "master", 0.5);
        String mix = (String) ok("renderMixToFile", "path", file("mix.wav").getPath());
        assertEquals(4096, samples(new File(mix))[7999]);
    }

    @Test
    public void lyricCuesAreWholeMilliseconds() {
        // Timestamps are cut to whole milliseconds: 1500.9 becomes 1500, and the integer 3000 is
        // kept as it is.
        ok("updateLyricCues", "timestamps", List.of(1500.9, 3000));
        assertArrayEquals(new long[] {1500, 3000}, (long[]) engine().settings.get("lyricCues"));
    }

    @Test
    public void vocalPcmIsRead() throws InterruptedException {
        // Without a session nothing is read; after a session has run 20 ms, asking for 64 gives 64
        // zero bytes.
        assertEquals(0, ((byte[]) ok("readVocalPcm", "maxSamples", 64)).length);
        ok("startSession");
        Thread.sleep(20);
        assertArrayEquals(new byte[64], (byte[]) ok("readVocalPcm", "maxSamples", 64));
    }

    /** The bytes of a published mix, read back through the ContentResolver as another app reads them. */
    byte[] published(Object uri) throws IOException {
        // A published mix must be in MediaStore's external audio table.
        assertTrue(uri.toString().startsWith("content://media/external_primary/audio/media/"));
        try (InputStream in = app.activity.getContentResolver().openInputStream(Uri.parse(uri.toString()))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void renderMixPublishesTaggedMp3OrWav() throws IOException {
        byte[] pcm = pcm(samples(backing()));
        mp3Codecs(true);
        byte[] tag = tags.Id3Tags.buildTag(new MixMetadata("Song", null, null, null, null));
        // With default levels and pass-through codecs the MP3 body is the backing's PCM; the title
        // is trimmed to Song and the blank album is dropped, so the tag equals one built from the
        // title alone.
        assertArrayEquals(concat(tag, pcm), published(ok("renderMix", "path", "/x/take.wav", "title", " Song ", "album", " ")));
        // The display name keeps the source's base name with the .mp3 extension.
        assertEquals("take.mp3", shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
        // No MP3 encoder, as on this host: the WAV is published.
        ShadowMediaCodecList.reset();
        byte[] wav = published(ok("renderMix", "path", "/x/take.wav"));
        // In the WAV, the PCM starts after a 44-byte header.
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void renderMixToFileFallsBackToWav() throws IOException {
        File backing = backing();
        // With no encoder, the .mp3 request is written as .wav in the out folder, which the test
        // never creates; the returned path shows the change, and no levels are set, so the samples
        // match the backing's.
        String mix = (String) ok("renderMixToFile", "path", file("out/mix.mp3").getPath());
        assertEquals(file("out/mix.wav").getPath(), mix);
        assertArrayEquals(samples(backing), samples(new File(mix)));
    }

    @Test
    public void watermarkIsMixedIn() throws IOException {
        // The silent input keeps its 8000 samples and its first sample, so any sample past 5000
        // can only come from the mark.
        File in = wav(file("in.wav"), 8000, 1, fill(8000, 0));
        String out = (String) ok("applyAudioWatermark", "wavPath", in.getPath(), "outputPath", file("w.wav").getPath(),
                "assetPath", "audio/watermark.wav", "gain", 1.0);
        int[] marked = samples(new File(out));
        assertEquals(8000, marked.length);
        assertEquals(0, marked[0]);
        assertTrue(Arrays.stream(marked).anyMatch(sample -> Math.abs(sample) > 5000));
    }

    @Test
    public void clipsAreExported() throws IOException {
        String path = wav(file("take.wav"), 8000, 1, fill(8000, 1000)).getPath();
        // Worked: the clip's start of 2 carries over to the export, and its gain of 0.5 turns 1000
        // into 500.
        ok("loadClips", "clips", List.of(Map.of("id", "a", "path", path, "startSeconds", 2, "gain", 0.5)));
        List<?> exported = (List<?>) ok("exportClips", "directory", tmp.getRoot().getPath());
        Map<?, ?> clip = (Map<?, ?>) exported.get(0);
        assertEquals(2.0, clip.get("startSeconds"));
        assertArrayEquals(fill(8000, 500), samples(new File((String) clip.get("path"))));
    }

    @Test
    public void protectionMaskKeepsIntervals() throws IOException {
        File in = wav(file("in.wav"), 8000, 1, fill(8000, 1000));
        // The interval from -1 keeps frames up to 4000 (0.5 s at 8 kHz) and is faded at its inner
        // edge, so frame 3999 is 6; the interval with no end keeps nothing here, as frame 7999 is
        // 0.
        String out = (String) ok("applyExportProtectionMask", "wavPath", in.getPath(), "outputPath", file("m.wav").getPath(),
                "keepIntervals", List.of(Map.of("start", -1, "end", 0.5), Map.of("start", 0.9)), "fadeMilliseconds", 5);
        int[] masked = samples(new File(out));
        assertEquals(8000, masked.length);
        assertEquals(Arrays.asList(1000, 6, 0, 0), Arrays.asList(masked[0], masked[3999], masked[4000], masked[7999]));
    }

    @Test
    public void persistTaggedMixPublishesWithNewTag() throws IOException {
        File mix = file("mix.mp3");
        byte[] audioBytes = {(byte) 0xFF, (byte) 0xFB, 1, 2};
        // An old ID3v2.3 header with size 1 and one body byte; with applyId3Fallback the old tag
        // is dropped, and the new one holds artist and year ahead of the unchanged audio.
        byte[] old = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 1, 9};
        Files.write(mix.toPath(), concat(old, audioBytes));
        byte[] bytes = published(ok("persistTaggedMix", "path", mix.getPath(), "displayName", "Best", "applyId3Fallback", true,
                "artist", "Me", "year", "2024"));
        byte[] tag = tags.Id3Tags.buildTag(new MixMetadata(null, "Me", null, "2024", null));
        assertArrayEquals(concat(tag, audioBytes), bytes);
        // Best gets the .mp3 extension as its display name.
        assertEquals("Best.mp3", shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
        // A WAV is published as it is.
        File wav = wav(file("take.wav"), 8000, 1, fill(10, 7));
        assertArrayEquals(Files.readAllBytes(wav.toPath()), published(ok("persistTaggedMix", "path", wav.getPath(), "displayName", "Take")));
    }

    static byte[] concat(byte[] a, byte[] b) {
        // Copies a, padded to the joint length, then writes b after it.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Test
    public void inputDevicesAreListedAndSelected() {
        AudioDeviceInfo usb = device(AudioDeviceInfo.TYPE_USB_HEADSET);
        shadowOf(audio).addInputDevice(usb, false);
        List<?> devices = (List<?>) ok("listInputDevices");
        // The built-in input comes first under the id built_in; other devices follow with a type
        // name and are selected by their numeric id as a string.
        assertEquals("built_in", ((Map<?, ?>) devices.get(0)).get("id"));
        assertEquals("usb", ((Map<?, ?>) devices.get(1)).get("type"));
        String id = String.valueOf(usb.getId());
        Map<?, ?> selected = (Map<?, ?>) ok("selectInputDevice", "deviceId", id);
        assertEquals(id, selected.get("selectedId"));
        assertEquals(true, ((Map<?, ?>) ((List<?>) selected.get("devices")).get(1)).get("selected"));
        assertEquals(usb.getId(), engine().settings.get("inputDevice"));
        // A non-numeric id is refused; selecting with no id returns to built_in and sets the
        // engine's input device to -1.
        assertEquals("invalid_args", fails("selectInputDevice", "deviceId", "usb"));
        assertEquals("built_in", ((Map<?, ?>) ok("selectInputDevice")).get("selectedId"));
        assertEquals(-1, engine().settings.get("inputDevice"));
    }

    @Test
    public void mediaIsScanned() {
        // The path reaches the media scanner as given.
        ok("scanMedia", "path", "/music/a.mp3");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/music/a.mp3"));
    }

    @Test
    public void headsetStateIsSent() {
        // Listening yields the current state at once, false with no headset; a Bluetooth A2DP
        // output added with notification turns it true after FrontEnd.idle.
        List<Object> events = app.listen("ir.zensavex.khanandehshoo/headset_state");
        assertEquals(List.of(false), events);
        shadowOf(audio).addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), true);
        FrontEnd.idle();
        assertEquals(List.of(false, true), events);
    }
}
