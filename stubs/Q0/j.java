package Q0;

/** Stand-in for media3's ConstantBitrateSeekMap: seeking in a stream of one bitrate and frame size. */
public class j {
    public final long a; // input length, -1 when unknown
    public final long b; // position of the first frame
    public final int c; // frame size in bytes
    public final long d; // bytes of frames, -1 when unknown
    public final int e; // bits per second
    public final long f; // duration in microseconds
    public final boolean g; // seeks allowed while the length is unknown

    public j(long inputLength, long firstFramePosition, int bitrate, int frameSize, boolean allowSeeksIfLengthUnknown) {
        this.a = inputLength;
        this.b = firstFramePosition;
        this.c = frameSize == -1 ? 1 : frameSize;
        this.e = bitrate;
        this.g = allowSeeksIfLengthUnknown;
        this.d = inputLength == -1L ? -1L : inputLength - firstFramePosition;
        this.f = inputLength == -1L ? -9223372036854775807L : timeUs(inputLength);
    }

    private long timeUs(long position) {
        return Math.max(0L, position - b) * 8000000L / e;
    }

    public boolean b() {
        return d != -1L || g;
    }

    public long h() {
        return f;
    }

    /** The frame start at or before timeUs, and the next frame when timeUs falls between them. */
    public z_2 e(long timeUs) {
        if (d == -1L && !g) {
            B_2 start = new B_2(0L, b);
            return new z_2(start, start);
        }
        long offset = timeUs * e / 8000000L / c * c;
        if (d != -1L) {
            offset = q0.s_2.k(offset, 0L, d - c);
        }
        B_2 first = new B_2(timeUs(b + offset), b + offset);
        long next = b + offset + c;
        if (d != -1L && first.timeUs < timeUs && next < a) {
            return new z_2(first, new B_2(timeUs(next), next));
        }
        return new z_2(first, first);
    }
}
