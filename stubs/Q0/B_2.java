package Q0;

/** Stand-in for media3's SeekPoint: a time and the stream position to read it from. */
public final class B_2 {
    public final long timeUs;
    public final long position;

    public B_2(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }
}
