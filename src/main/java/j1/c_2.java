/*
 * Answers lookups through c, which interpolates between the parallel arrays a and b: e reads along
 * b to get a, and a does the reverse. Duration c is the given value, or s_2.K of the last position
 * when durationUs is Long.MIN_VALUE + 1.
 */
package j1;

import Q0.B_2;
import Q0.z_2;

import android.util.Pair;

import q0.s_2;

public final class c_2 implements f_2 {
    public final long[] a;
    public final long[] b;
    public final long c;

    public c_2(long durationUs, long[] timesUs, long[] positions) {
        this.a = timesUs;
        this.b = positions;
        this.c = durationUs == -9223372036854775807L ? s_2.K(positions[positions.length - 1]) : durationUs;
    }

    @Override
    public final long d() {
        return -1L;
    }

    @Override
    public final boolean b() {
        return true;
    }

    @Override
    public final long h() {
        return this.c;
    }

    @Override
    public final z_2 e(long timeUs) {
        // The time is first held between 0 and c; both halves of the result are the same point.
        long clamped = s_2.k(timeUs, 0L, this.c);
        Pair<Long, Long> positions = c(s_2.V(clamped), this.b, this.a);
        long micros = s_2.K(((Long) positions.first).longValue());
        long longValue = ((Long) positions.second).longValue();
        B_2 seekPoint = new B_2(micros, longValue);
        return new z_2(seekPoint, seekPoint);
    }

    @Override
    public final long a(long timeUs) {
        Pair<Long, Long> times = c(timeUs, this.a, this.b);
        return s_2.K(((Long) times.second).longValue());
    }

    @Override
    public final int g() {
        return -2147483647;
    }

    // Linear interpolation of x from the xs scale onto the ys scale.
    public static Pair<Long, Long> c(long x, long[] xs, long[] ys) {
        int x2 = s_2.f(xs, x, true);
        long xl = xs[x2];
        long yl = ys[x2];
        int x3 = x2 + 1;
        // At the last index the stored pair is returned as is, not x with an interpolated value.
        if (x3 == xs.length) {
            return Pair.create(xl, yl);
        }
        long xr = xs[x3];
        long yr = ys[x3];
        // Equal neighbouring xs give alpha 0 instead of dividing by zero, so the result is yl.
        double alpha = xr == xl ? 0.0d : ((double) x - xl) / (xr - xl);
        double d = yr - yl;
        // Example: xs 0, 100, 200 and ys 0, 1000, 3000 with x 150 and index 1 give alpha 0.5 and
        // the pair (150, 2000); the product is truncated toward zero before yl is added.
        return Pair.create(x, Long.valueOf(((long) (alpha * d)) + yl));
    }
}
