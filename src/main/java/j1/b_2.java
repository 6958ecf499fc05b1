/*
 * Keeps paired lists b and c, seeded with 0 and the starting position, and answers lookups in both
 * directions. e finds the entries around a time, and a maps a position to its paired time. d holds
 * a value derived from offsets and duration, or -2147483647.
 */
package j1;

import D0.B_2;

import Q0.z_2;

import java.math.RoundingMode;

import q0.s_2;

public final class b_2 implements f_2 {
    public final long a;
    public long e;
    public final B_2 b = new B_2(8);
    public final B_2 c = new B_2(8);
    public final int d;

    public b_2(long durationUs, long position, long firstFrameOffsetInBytes) {
        this.e = durationUs;
        this.a = firstFrameOffsetInBytes;
        this.b.a(0L);
        this.c.a(position);
        // A duration of Long.MIN_VALUE + 1 skips the calculation; otherwise the result of s_2.S is
        // kept only if it lies in 1 to Integer.MAX_VALUE.
        if (durationUs != -9223372036854775807L) {
            long bitrate = s_2.S(firstFrameOffsetInBytes - position, 8000000L, durationUs, RoundingMode.HALF_UP);
            this.d = bitrate > 0L && bitrate <= 2147483647L ? (int) bitrate : -2147483647;
            return;
        }
        this.d = -2147483647;
    }

    @Override
    public final boolean b() {
        return true;
    }

    @Override
    public final long d() {
        return this.a;
    }

    @Override
    public final z_2 e(long timeUs) {
        int index = s_2.c(this.b, timeUs);
        long time = this.b.g(index);
        Q0.B_2 first = new Q0.B_2(time, this.c.g(index));
        // An exact hit or the last entry gives one point twice; otherwise the following entry is
        // the second point.
        if (time == timeUs || index == this.b.j - 1) {
            return new z_2(first, first);
        }
        Q0.B_2 second = new Q0.B_2(this.b.g(index + 1), this.c.g(index + 1));
        return new z_2(first, second);
    }

    @Override
    public final int g() {
        return this.d;
    }

    @Override
    public final long h() {
        return this.e;
    }

    @Override
    public final long a(long position) {
        int index = s_2.c(this.c, position);
        return this.b.g(index);
    }

    public final boolean c(long timeUs) {
        // True when timeUs is less than 100,000 past the last time in b.
        return timeUs - this.b.g(this.b.j - 1) < 100000L;
    }
}
