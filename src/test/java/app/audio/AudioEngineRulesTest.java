package app.audio;

import static app.audio.AudioEngineJobsTest.CH;
import static app.audio.AudioEngineJobsTest.concat;
import static app.audio.AudioEngineJobsTest.fill;
import static app.audio.AudioEngineJobsTest.samples;
import static app.audio.AudioEngineJobsTest.wav;
import static ir.fensanor.app.FrontEnd.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import ir.fensanor.app.FrontEnd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the audio engine jobs rest on: refusals, the WAV helpers and the ID3 tags. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File file(String name) {
        return new File(tmp.getRoot(), name);
    }

    @Test
    public void busyWhileABackingTrackIsPrepared() throws Exception {
        FrontEnd app = new FrontEnd();
        app.ok(CH, "configure", null);
        String path = wav(file("b.wav"), 8000, 1, fill(800, 0)).getPath();
        CountDownLatch gate = new CountDownLatch(1);
        app.activity.audioEngineChannel.ioExecutor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        R4.j load = app.messenger.invokeMethod(CH, "loadBackingTrack", args("path", path));
        for (String method : new String[] {"configure", "startSession", "resumeSession", "startPreview", "renderMix",
                "loadBackingTrack", "setBackingTranspose"}) {
            assertEquals(method, "busy", app.call(CH, method, args("path", path, "semitones", 1)).errorCode);
        }
        gate.countDown();
        assertEquals(true, FrontEnd.await(load).value);
        assertEquals(true, app.ok(CH, "setBackingTranspose", args("semitones", 1)));
    }

    @Test
    public void missingArgumentsAndFailuresAreReported() throws IOException {
        FrontEnd app = new FrontEnd();
        assertEquals("not_initialized", app.call(CH, "superpoweredConfigure", null).errorCode);
        assertTrue(app.call(CH, "noSuchMethod", null).notImplemented);
        app.ok(CH, "configure", null);
        String text = file("a.txt").getPath();
        Files.write(file("a.txt").toPath(), new byte[64]);
        Object[][] cases = {
            {"invalid_args", "updateClipOffset", args("deltaSeconds", 1.0)},
            {"invalid_args", "updateClipEnvelope", args("clipId", "a")},
            {"invalid_args", "updateClipEnvelope", args("clipId", " ", "gain", 1.0)},
            {"invalid_args", "splitClip", args()},
            {"invalid_args", "setClipGain", args("clipId", "a")},
            {"invalid_args", "deleteClip", args("clipId", "")},
            {"invalid_args", "superpoweredLoad", args()},
            {"invalid_args", "renderMixToFile", args()},
            {"invalid_args", "applyAudioWatermark", args("wavPath", text, "outputPath", text)},
            {"invalid_args", "exportClips", args()},
            {"invalid_args", "applyExportProtectionMask", args("wavPath", text)},
            {"invalid_args", "persistTaggedMix", args()},
            {"not_found", "persistTaggedMix", args("path", text + ".none")},
            {"invalid_args", "scanMedia", args()},
            {"invalid_args", "setSpeakerVolume", args()},
            {"invalid_args", "applyEffectParameter", args("effectId", "r", "parameterId", "p")},
            {"invalid_args", "setEffectBypass", args()},
            {"invalid_args", "setBackingTranspose", args("semitones", -7)},
            {"render_failed", "renderMixToFile", args("path", file("m.wav").getPath())},
            {"watermark_failed", "applyAudioWatermark", args("wavPath", text + ".none", "outputPath", text, "assetPath", "audio/watermark.wav")},
            {"protection_mask_failed", "applyExportProtectionMask", args("wavPath", text, "outputPath", file("o.wav").getPath())},
        };
        for (Object[] c : cases) {
            assertEquals(c[1] + " " + c[2], c[0], app.call(CH, (String) c[1], c[2]).errorCode);
        }
    }

    @Test
    public void wavHeaderRoundTripAndChunkWalk() throws IOException {
        File made = file("made.wav");
        try (RandomAccessFile out = new RandomAccessFile(made, "rw")) {
            WavFiles.writeHeader(out, 8, 44100, 2);
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(44).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(8);
        assertArrayEquals(header.array(), Files.readAllBytes(made.toPath()));
        Files.write(made.toPath(), new byte[8], java.nio.file.StandardOpenOption.APPEND);
        assertEquals(new WavLayout(44100, 2, 44, 2), layout(made));
        // An extended format chunk and an odd-sized list chunk come first; data claims more than is there
        ByteBuffer walk = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        walk.put("RIFF".getBytes()).putInt(56).put("WAVEfmt ".getBytes()).putInt(18).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).putShort((short) 0)
                .put("LIST".getBytes()).putInt(3).put(new byte[4]).put("data".getBytes()).putInt(100);
        Files.write(made.toPath(), walk.array());
        assertEquals(new WavLayout(8000, 1, 58, 3), layout(made));
        walk.putShort(20, (short) 3);
        Files.write(made.toPath(), walk.array());
        assertThrows(IOException.class, () -> layout(made));
    }

    static WavLayout layout(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return WavFiles.readLayout(in);
        }
    }

    @Test
    public void maskJoinsIntervalsAndFadesTheirInnerEdges() throws IOException {
        File in = wav(file("in.wav"), 8000, 1, fill(8000, 1000));
        ArrayList<Pair<Double, Double>> keep = new ArrayList<>(List.of(new Pair<>(0.4, 0.6), new Pair<>(0.9, 2.0), new Pair<>(0.25, 0.5)));
        WavFiles.keepIntervals(in, file("out.wav"), keep, 20);
        int[] out = samples(file("out.wav"));
        assertEquals(8000, out.length);
        // Kept 2000..4800 (joined) faded over 160 frames, and 7200 to the end unfaded there
        assertEquals(Arrays.asList(0, 6, 631, 1000, 1000, 6, 0, 0, 6, 1000),
                Arrays.asList(out[1999], out[2000], out[2100], out[2159], out[4000], out[4799], out[4800], out[7199], out[7200], out[7999]));
    }

    @Test
    public void watermarkIsMixedIntoEveryChannelMidTrack() throws IOException {
        File in = wav(file("in.wav"), 8000, 2, fill(16000, 0));
        File mark = wav(file("mark.wav"), 8000, 1, fill(800, 16384));
        WavFiles.mixWatermark(in, file("out.wav"), mark, 0.5f);
        int[] out = samples(file("out.wav"));
        assertEquals(16000, out.length);
        // One pass, centred: frames 3600..4400, full strength from 400 frames in
        assertEquals(Arrays.asList(0, 0, 8192, 8192, 0), Arrays.asList(out[7198], out[7199], out[8000], out[8001], out[8800]));
    }

    @Test
    public void id3TagHoldsTheFieldsAndTheCover() throws IOException {
        assertEquals(0, tags.Id3Tags.buildTag(new MixMetadata(null, null, null, null, null)).length);
        File cover = file("c.png");
        Files.write(cover.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        byte[] tag = tags.Id3Tags.buildTag(new MixMetadata("آواز", "Me", "Album", "2024", cover.getPath()));
        assertEquals("ID3\u0003", new String(tag, 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals(tag.length - 10, (tag[6] << 21) | (tag[7] << 14) | (tag[8] << 7) | tag[9]);
        List<String> frames = new ArrayList<>();
        for (int at = 10; at < tag.length; at += 10 + ByteBuffer.wrap(tag, at + 4, 4).getInt()) {
            frames.add(new String(tag, at, 4, StandardCharsets.ISO_8859_1));
        }
        assertEquals(List.of("TIT2", "TPE1", "TALB", "TYER", "APIC"), frames);
        assertEquals("آواز", new String(tag, 21, ByteBuffer.wrap(tag, 14, 4).getInt() - 1, StandardCharsets.UTF_16));
        String text = new String(tag, StandardCharsets.ISO_8859_1);
        assertTrue(text.endsWith("image/png\u0000\u0003\u0000\u0089PNG"));
    }

    @Test
    public void oldTagIsKeptOrSkippedAsTheFlagsSay() throws IOException {
        MixMetadata meta = new MixMetadata("T", null, null, null, null);
        byte[] tag = tags.Id3Tags.buildTag(meta);
        byte[] audio = {(byte) 0xFF, (byte) 0xFB, 1, 2};
        byte[] v4WithFooter = concat(new byte[] {'I', 'D', '3', 4, 0, 0x10, 0, 0, 0, 2, 7, 7}, new byte[10]);
        assertArrayEquals(concat(tag, audio), write(audio, meta, false, false));
        assertArrayEquals(concat(v4WithFooter, audio), write(concat(v4WithFooter, audio), meta, false, false));
        assertArrayEquals(concat(tag, audio), write(concat(v4WithFooter, audio), meta, true, false));
        assertArrayEquals(concat(v4WithFooter, audio), write(concat(v4WithFooter, audio), new MixMetadata(null, null, null, null, null), true, false));
        assertArrayEquals(concat(v4WithFooter, audio), write(concat(v4WithFooter, audio), meta, true, true));
        byte[] badVersion = {'I', 'D', '3', 5, 0, 0, 0, 0, 0, 0, 1, 2};
        assertEquals("Invalid ID3 header", assertThrows(IOException.class, () -> write(badVersion, meta, true, false)).getMessage());
        byte[] notSynchsafe = {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) 0x80, 0, 1, 2};
        assertThrows(IOException.class, () -> write(notSynchsafe, meta, true, false));
        byte[] tagOnly = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 2, 1, 2};
        assertEquals("Truncated tagged MP3", assertThrows(IOException.class, () -> write(tagOnly, meta, true, false)).getMessage());
    }

    byte[] write(byte[] content, MixMetadata meta, boolean rewrite, boolean isWav) throws IOException {
        File in = file("in.bin");
        Files.write(in.toPath(), content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TaggedAudioWriter(isWav, in, meta, rewrite).invoke(out);
        return out.toByteArray();
    }
}
