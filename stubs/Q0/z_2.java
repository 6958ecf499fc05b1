package Q0;

/** Stand-in for media3's SeekMap.SeekPoints: the seek points around a time (the same one twice on a hit). */
public final class z_2 {
    public final B_2 first;
    public final B_2 second;

    public z_2(B_2 first, B_2 second) {
        this.first = first;
        this.second = second;
    }
}
