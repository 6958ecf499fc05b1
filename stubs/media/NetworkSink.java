package media;

/** Stand-in for media3's NetworkTypeObserver: the network type last reported to it. */
public final class NetworkSink {
    public int networkType;

    public static void report(NetworkSink sink, int networkType) {
        sink.networkType = networkType;
    }
}
