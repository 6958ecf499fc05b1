package app.player;

import app.analytics.EventCollector;

/** Stand-in for media3's player implementation: the analytics collector it reports to. */
public final class PlayerHolder {
    public final EventCollector collector;

    public PlayerHolder(EventCollector collector) {
        this.collector = collector;
    }
}
