package app.transfer;

/** Stand-in for media3's MediaSource.MediaPeriodId: names a period of the timeline by its uid. */
public final class MediaPeriodId {
    public final Object periodUid;

    public MediaPeriodId(Object periodUid) {
        this.periodUid = periodUid;
    }
}
