package connection;

/** Stand-in for a plugin that reports connection failures on its method channel. */
public final class ChannelHolder {
    public S4.q sink;
}
