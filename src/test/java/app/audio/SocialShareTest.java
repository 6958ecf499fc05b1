/*
 * Drives the social-share plugin through a test front end that makes method calls on the share
 * channel and collects events sent on the progress channel. share copies a file into the cache and
 * opens a chooser with a provider URI. generateVideo checks its inputs in a fixed order, then
 * renders with progress events and keeps the screen on until it is cancelled. prepareAudio is
 * called directly to check spectrum analysis and mixing 5.1 sound down to stereo. Media inputs are
 * registered with Robolectric's extractor and codec shadows, whose pass-through behaviour makes
 * the decoded PCM predictable byte for byte.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.WindowManager;

import ir.fensanor.app.FrontEnd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {
    private static final String SHARE = "ir.fensanor.app/social_share";
    private static final String PROGRESS = "ir.fensanor.app/social_share_progress";
    private FrontEnd front;

    @Before
    public void start() {
        // A new front end for each test, so the busy flag and the latest progress of one test
        // never reach the next.
        front = new FrontEnd();
    }

    /**
     * Writes the bytes to a file in the activity's files directory and gives back its absolute
     * path, the form the plugin takes as an input path.
     */
    private String file(String name, byte[] data) throws IOException {
        File file = new File(front.activity.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file.getAbsolutePath();
    }

    /** Inputs that all exist; the audio is a 0.2 s AAC track for Robolectric's media extractor. */
    private Map<String, Object> videoArgs(String kind) throws IOException {
        // One red PNG is used as both the cover and the logo.
        Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The audio file only needs to exist; its samples come from the extractor track registered
        // below for the same path.
        String audio = file("song.m4a", new byte[1]);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // KEY_DURATION is in microseconds, so 200,000 is the 0.2 s of the track.
        format.setLong(MediaFormat.KEY_DURATION, 200_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), format, new byte[64 * 1024]);
        return FrontEnd.args("audioPath", "file://" + audio, "coverPath", file("cover.png", png.toByteArray()),
            "fontPath", file("font.ttf", new byte[1]), "logoPath", file("logo.png", png.toByteArray()),
            "title", "Song", "artist", "Singer", "downloadUrl", "https://www.example.org/app", "kind", kind);
    }

    private boolean screenKeptOn() {
        // True while FLAG_KEEP_SCREEN_ON is set in the activity window's layout flags.
        return (front.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void shareStartsChooserWithProviderUriOfCachedCopy() throws IOException {
        // The name holds a space; the cached copy checked below is named my_clip.mp4.
        String clip = file("my clip.mp4", new byte[]{1, 2, 3});
        // ok returns the call's success result, which for share is null; the visible effect is the
        // started chooser.
        assertNull(front.ok(SHARE, "share", FrontEnd.args("path", "file://" + clip, "kind", "audio", "text", "Listen")));
        Intent chooser = shadowOf(front.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The kind audio gives audio/mpeg although the file ends in .mp4, so the MIME type follows
        // the kind argument.
        assertEquals("audio/mpeg", send.getType());
        assertEquals("Listen", send.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the receiving app open the provider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(front.activity.getCacheDir(), "social_share/outgoing/my_clip.mp4");
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("ir.fensanor.app.socialshare.files", uri.getAuthority());
        // The provider URI's path is the absolute path of the cached copy, not of the original
        // file.
        assertEquals(copy.getAbsolutePath(), uri.getPath());
        // The receiving app reads the cached copy through the provider.
        try (InputStream in = front.activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }

        // A path that does not exist fails with not_found; call returns the error where ok would
        // return a result.
        assertEquals("not_found", front.call(SHARE, "share", FrontEnd.args("path", clip + ".gone")).errorCode);
    }

    @Test
    public void generateVideoChecksInputsInOrder() throws IOException {
        // story is not one of the accepted kinds, so it is only rejected after all four paths are
        // valid.
        Map<String, Object> valid = videoArgs("story");
        Map<String, Object> args = FrontEnd.args("kind", "story");
        // Each round expects the first missing input to be reported, then adds it, so audio,
        // cover, font and logo are rejected in that order.
        for (String input : new String[]{"audio", "cover", "font", "logo"}) {
            assertEquals("invalid_" + input, front.call(SHARE, "generateVideo", args).errorCode);
            args.put(input + "Path", valid.get(input + "Path"));
        }
        assertEquals("invalid_kind", front.call(SHARE, "generateVideo", args).errorCode);
    }

    @Test
    public void generateVideoDrawsEveryFrameUntilCancelled() throws IOException {
        // The listener at once gets the current progress, preparing at 0.0, before any render has
        // started.
        List<Object> events = front.listen(PROGRESS);
        assertEquals(SocialSharePlugin.progressMap("preparing", 0.0), events.get(0));
        Map<String, Object> args = videoArgs("reel");
        R4.j render = front.messenger.invokeMethod(SHARE, "generateVideo", args);
        // The last frame reports 0.88. Robolectric's encoder never ends its stream, so the render
        // then waits there until it is cancelled.
        Map<?, ?> lastFrame = SocialSharePlugin.progressMap("video", 0.88);
        // The call stays pending while this loop idles the main looper until the last frame's
        // progress arrives or 30 seconds pass.
        long end = System.currentTimeMillis() + 30_000;
        while (!events.contains(lastFrame) && System.currentTimeMillis() < end) {
            FrontEnd.idle();
        }
        // The first event after preparing is the audio stage at 0.01.
        assertEquals(SocialSharePlugin.progressMap("audio", 0.01), events.get(1));
        assertTrue(events.contains(lastFrame));
        assertTrue(screenKeptOn());
        // While a render runs, a second generateVideo is refused with busy.
        assertEquals("busy", front.call(SHARE, "generateVideo", args).errorCode);

        assertNull(front.ok(SHARE, "cancelVideo", null));
        // Cancelling ends the pending call with cancelled, and the cleanup after it clears both
        // the keep-screen-on flag and the busy flag.
        assertEquals("cancelled", FrontEnd.await(render).errorCode);
        assertFalse(screenKeptOn());
        assertFalse(front.activity.socialSharePlugin.busy.get());
        // A listener that comes later is sent the latest progress at once.
        assertEquals(lastFrame, front.listen(PROGRESS).get(0));
    }

    @Test
    public void audioAnalysisHearsATone() throws IOException {
        // 0.1 s of a 440 Hz stereo tone; Robolectric's codecs pass the 16-bit PCM through. With the
        // sample rate and channel count swapped, the analysis would hear nothing.
        ByteBuffer pcm = ByteBuffer.allocate(4410 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // 4410 frames at 44,100 Hz is 0.1 s; each frame writes the same 16-bit sample to left and
        // right, 4 bytes per frame.
        for (int frame = 0; frame < 4410; frame++) {
            // An amplitude of 20,000 is well inside the signed 16-bit range, so the samples never
            // overflow.
            short sample = (short) (20000 * Math.sin(2 * Math.PI * 440 * frame / 44100.0));
            pcm.putShort(sample).putShort(sample);
        }
        // The file only has to exist for the path; its samples come from the track registered for
        // it.
        File in = new File(file("tone.m4a", new byte[1]));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 100_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getPath()), format, pcm.array());
        // The adapter sends the composer's progress reports to the plugin's publishProgress.
        CallbackAdapter progress = new CallbackAdapter(2, front.activity.socialSharePlugin, SocialSharePlugin.class, "publishProgress", "publishProgress(Ljava/lang/String;D)V", 0, 0);
        // With a supplier that always answers false, prepareAudio decodes the track, writes the
        // re-encoded audio to tone_aac.m4a and returns the spectrum analysis frames.
        AudioAnalysis analysis = new VideoComposer(() -> false, progress).prepareAudio(in, new File(in.getParentFile(), "tone_aac.m4a"));
        float loudest = 0f;
        for (Object frame : analysis.frames) {
            for (float band : ((SpectrumFrame) frame).bands) {
                loudest = Math.max(loudest, band);
            }
        }
        // A band above 0.1 anywhere shows the tone was heard; silent or misread input would keep
        // every band near zero.
        assertTrue(loudest > 0.1f);
    }

    @Test
    public void surroundAudioIsMixedDownToStereo() throws IOException {
        // 0.1 s of 5.1 PCM: front left 1000, front right 3000, the other four 2000 each.
        ByteBuffer pcm = ByteBuffer.allocate(4410 * 12).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < 4410; frame++) {
            pcm.putShort((short) 1000).putShort((short) 3000);
            for (int c = 2; c < 6; c++) pcm.putShort((short) 2000);
        }
        File in = new File(file("surround.m4a", new byte[1]));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AC3, 44100, 6);
        format.setLong(MediaFormat.KEY_DURATION, 100_000L);
        // A pass-through decoder whose buffers hold whole frames, as a real decoder's do.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AC3, new ShadowMediaCodec.CodecConfig(512 * 12, 512 * 12, (input, output) -> output.put(input)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getPath()), format, pcm.array());
        File out = new File(in.getParentFile(), "surround_aac.m4a");
        // The output goes to surround_aac.m4a, which is read back raw below.
        new VideoComposer(() -> false, new CallbackAdapter(2, front.activity.socialSharePlugin, SocialSharePlugin.class, "publishProgress", "publishProgress(Ljava/lang/String;D)V", 0, 0)).prepareAudio(in, out);
        // Robolectric's codecs and muxer pass the PCM through: stereo frames of 1500 and 2500.
        ByteBuffer stereo = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Every one of the 4410 frames is kept, each now 2 channels of 2 bytes.
        assertEquals(4410 * 4, stereo.remaining());
        // 1500 lies halfway between front left's 1000 and the 2000 of the other channels, and 2500
        // halfway between front right's 3000 and 2000.
        assertEquals(1500, stereo.getShort());
        assertEquals(2500, stereo.getShort());
    }
}
