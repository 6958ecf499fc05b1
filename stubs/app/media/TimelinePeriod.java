package app.media;

/** Stand-in for media3's Timeline.Period: the scratch period a lookup fills in (its uid). */
public final class TimelinePeriod {
    public Object uid;
}
