/*
 * Checks the composer's static image and text helpers and the plugin's progress map against plain
 * in-memory bitmaps and a default Paint. solid builds single-colour bitmaps and hsv splits a
 * colour into hue, saturation and value, so palette colours can be compared by angle and
 * saturation. The other tests cover text ellipsizing, the square crop, poster sizes for every
 * video format, sampled decoding of a PNG file, and capping progress.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoHelpersTest {
    /**
     * A bitmap of the given size filled with one colour, so any pixel the helpers read has that
     * colour.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Returns hue in degrees, then saturation and value from 0 to 1.
     */
    private static float[] hsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Test
    public void paletteTakesTheCoverHueOrFallsBack() {
        // Pure red has saturation 1, so the first colour shows the cap at 0.86.
        int[] colors = VideoComposer.extractPalette(solid(100, 100, Color.RED)).colors;
        assertEquals(3, colors.length);
        // Saturation is capped at 0.86; the missing colours turn 52° on and then 308° back round.
        assertEquals(0f, hsv(colors[0])[0], 1f);
        assertEquals(0.86f, hsv(colors[0])[1], 0.01f);
        assertEquals(52f, hsv(colors[1])[0], 1f);
        assertEquals(0f, hsv(colors[2])[0], 1f);
        // Grey has no hue to take.
        assertEquals(Color.rgb(100, 235, 160), VideoComposer.extractPalette(solid(100, 100, Color.GRAY)).colors[0]);
    }

    @Test
    public void ellipsizeDropsCharactersUntilTheTextFits() {
        Paint paint = new Paint();
        // When the whole text fits the width, it comes back unchanged with no ellipsis.
        assertEquals("short", VideoComposer.ellipsize(paint, "short", 10_000f));
        String text = "a long title that does not fit";
        // The width of a prefix, so the full title cannot fit.
        float width = paint.measureText("a long title");
        String cut = VideoComposer.ellipsize(paint, text, width);
        // The cut is a prefix of the text plus the ellipsis, and together they fit within the
        // width.
        assertTrue(cut, cut.endsWith("…") && paint.measureText(cut) <= width && text.startsWith(cut.substring(0, cut.length() - 1)));
        // Two characters are always kept.
        assertEquals("ab…", VideoComposer.ellipsize(paint, "abcdef", 1f));
    }

    @Test
    public void imagesTakeTheirVideoSizes() throws Exception {
        // A 1600 by 1200 image comes out 1080 square.
        Bitmap square = VideoComposer.cropSquare(solid(1600, 1200, Color.RED));
        assertEquals(1080, square.getWidth());
        assertEquals(1080, square.getHeight());
        VideoPalette palette = VideoComposer.extractPalette(square);
        // Every format draws a poster 1080 wide and as tall as its own height, even with an empty
        // title and artist and a download URL that does not parse.
        for (SocialVideoFormat format : SocialVideoFormat.entries) {
            Bitmap poster = VideoComposer.drawPoster(square, solid(60, 60, Color.WHITE), Typeface.DEFAULT, palette, "", "", "not a url", format);
            assertEquals(1080, poster.getWidth());
            assertEquals(format.height, poster.getHeight());
        }
        // 450 x 300 is more than twice 100, so it is decoded at a quarter.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(450, 300, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a sample size of 4, the width is 450 / 4 = 112 (rounded down) and the height 300 /
        // 4 = 75.
        Bitmap sampled = VideoComposer.decodeSampled(file, 100);
        assertEquals(112, sampled.getWidth());
        assertEquals(75, sampled.getHeight());
    }

    @Test
    public void progressIsCappedAtOneOnly() {
        // Values above one are cut to 1.0, while negative values pass through unchanged along with
        // their stage name.
        assertEquals(1.0, SocialSharePlugin.progressMap("done", 1.3).get("progress"));
        assertEquals(-0.2, SocialSharePlugin.progressMap("audio", -0.2).get("progress"));
        assertEquals("audio", SocialSharePlugin.progressMap("audio", -0.2).get("stage"));
    }
}
