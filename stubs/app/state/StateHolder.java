package app.state;

import app.media.TimelinePeriod;
import app.player.Playback;
import app.transfer.MediaPeriodId;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for media3's MediaPeriodQueueTracker: the player's queued periods and the timeline each is in. */
public final class StateHolder {
    public ImmutableList<MediaPeriodId> items = ImmutableList.of(); // the queue
    public MediaPeriodId primary; // playing
    public MediaPeriodId secondary; // reading
    public MediaPeriodId handle; // the player's current period
    public final TimelinePeriod owner = new TimelinePeriod(); // scratch period
    public Map<MediaPeriodId, List<Object>> timelines = new HashMap<>();

    /** The queued period (with an empty queue, the playing one) that the player is in, or null. */
    public static MediaPeriodId findCurrentPeriod(Playback player, ImmutableList<MediaPeriodId> queue, MediaPeriodId playing, TimelinePeriod period) {
        List<Object> timeline = player.timeline();
        period.uid = timeline.isEmpty() ? null : timeline.get(player.currentPeriodIndex);
        for (MediaPeriodId id : queue) {
            if (Objects.equals(id.periodUid, period.uid)) {
                return id;
            }
        }
        return queue.isEmpty() && playing != null && Objects.equals(playing.periodUid, period.uid) ? playing : null;
    }

    /** Keeps the timeline for each tracked period found in it. */
    public void update(List<Object> timeline) {
        List<MediaPeriodId> ids = new ArrayList<>(items);
        if (ids.isEmpty()) {
            ids.add(primary);
            ids.add(secondary);
        }
        ids.add(handle);
        timelines = new HashMap<>();
        for (MediaPeriodId id : ids) {
            if (id != null && timeline.contains(id.periodUid)) {
                timelines.put(id, timeline);
            }
        }
    }
}
