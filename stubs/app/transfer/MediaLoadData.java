package app.transfer;

/** Stand-in for media3's LoadEventInfo: the load an event is about. */
public final class MediaLoadData {
}
