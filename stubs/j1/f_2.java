package j1;

/** Stand-in for media3's Mp3Extractor.Seeker: maps stream positions and times of an MP3. */
public interface f_2 {
    /** getTimeUs(position) */
    long a(long position);

    /** isSeekable */
    boolean b();

    /** getDataEndPosition, -1 when unknown */
    long d();

    /** getSeekPoints(timeUs) */
    Q0.z_2 e(long timeUs);

    /** getAverageBitrate */
    int g();

    /** getDurationUs */
    long h();
}
