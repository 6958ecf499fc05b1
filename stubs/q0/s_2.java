package q0;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Stand-in for media3's Util: the time, scaling and search maths of the MP3 seekers. */
public final class s_2 {
    private static final long TIME_UNSET = -9223372036854775807L;

    /** scaleLargeValue: value * multiplier / divisor, rounded as asked, without overflow on the way. */
    public static long S(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplier)).divide(BigDecimal.valueOf(divisor), 0, roundingMode).longValue();
    }

    /** msToUs, keeping the unset and end-of-source times. */
    public static long K(long timeMs) {
        return timeMs == TIME_UNSET || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000L;
    }

    /** usToMs, keeping the unset and end-of-source times. */
    public static long V(long timeUs) {
        return timeUs == TIME_UNSET || timeUs == Long.MIN_VALUE ? timeUs : timeUs / 1000L;
    }

    /** constrainValue */
    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /** binarySearchFloor over a LongArray, inclusive and kept in bounds. */
    public static int c(D0.B_2 list, long value) {
        long[] values = new long[list.j];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.g(i);
        }
        return f(values, value, true);
    }

    /**
     * binarySearchFloor, kept in bounds: the index of the last value below the given one, or of the
     * first value equal to it when inclusive; 0 when every value is above it.
     */
    public static int f(long[] values, long value, boolean inclusive) {
        int low = 0;
        int high = values.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (values[mid] < value) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int index = inclusive && low < values.length && values[low] == value ? low : low - 1;
        return Math.max(0, index);
    }
}
