package D0;

import java.util.Arrays;

/** Stand-in for media3's LongArray: a growable array of longs. */
public final class B_2 {
    public int j; // size
    private long[] values;

    public B_2(int capacity) {
        values = new long[capacity];
    }

    /** add */
    public void a(long value) {
        if (j == values.length) {
            // Grows to twice plus one, so a capacity of zero still grows; media3's LongArray only
            // doubles.
            values = Arrays.copyOf(values, j * 2 + 1);
        }
        values[j++] = value;
    }

    /** get */
    public long g(int index) {
        if (index < 0 || index >= j) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + j);
        }
        return values[index];
    }
}
