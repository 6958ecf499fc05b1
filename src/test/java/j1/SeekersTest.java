package j1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Q0.z_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MP3 seek maps: times of positions, the points around a time, and their ends. */
@RunWith(RobolectricTestRunner.class)
public class SeekersTest {
    private static final long UNSET = -9223372036854775807L;

    private static void assertPoints(z_2 points, long t1, long p1, long t2, long p2) {
        assertEquals(t1, points.first.timeUs);
        assertEquals(p1, points.first.position);
        assertEquals(t2, points.second.timeUs);
        assertEquals(p2, points.second.position);
    }

    @Test
    public void constantBitrate() {
        // 16000 bytes of 400-byte frames after byte 100, at 128 kbit/s: one second.
        a_2 seeker = new a_2(16100, 100, 128000, 400, false);
        assertEquals(500000, seeker.a(8100));
        assertEquals(0, seeker.a(50));
        assertEquals(16100, seeker.d());
        assertEquals(128000, seeker.g());
        assertEquals(-1, new a_2(-1, 100, 128000, 400, false).d());
    }

    @Test
    public void index() {
        b_2 seeker = new b_2(1000000, 100, 16100);
        assertEquals(128000, seeker.g());
        assertEquals(0, seeker.a(5000));
        assertPoints(seeker.e(300000), 0, 100, 0, 100);
        assertTrue(seeker.c(99999));
        assertFalse(seeker.c(100000));
        assertEquals(-2147483647, new b_2(UNSET, 100, 16100).g());
    }

    @Test
    public void mllt() {
        // Positions 100, 1100, 2100 at 0, 500 and 1000 ms; the duration comes from the last time.
        c_2 seeker = new c_2(UNSET, new long[] {100, 1100, 2100}, new long[] {0, 500, 1000});
        assertEquals(1000000, seeker.h());
        assertPoints(seeker.e(250000), 250000, 600, 250000, 600);
        assertPoints(seeker.e(-5), 0, 100, 0, 100);
        assertPoints(seeker.e(2000000), 1000000, 2100, 1000000, 2100);
        assertEquals(750000, seeker.a(1600));
        assertEquals(1000000, seeker.a(5000));
        // Equal neighbours: the first one's time.
        assertEquals(500000, new c_2(2000000, new long[] {0, 1000, 1000}, new long[] {0, 500, 900}).a(1000));
    }
}
