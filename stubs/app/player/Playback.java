package app.player;

import java.util.List;

/** Stand-in for media3's Player: its timeline (the uids of its periods) and the period it is in. */
public final class Playback {
    private final List<Object> timeline;
    public int currentPeriodIndex;

    public Playback(List<Object> timeline) {
        this.timeline = timeline;
    }

    /** getCurrentTimeline */
    public List<Object> timeline() {
        return timeline;
    }
}
