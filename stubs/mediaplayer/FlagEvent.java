package mediaplayer;

/** Stand-in for a media3 listener event carrying a flag (kind 2: skip silence changed). */
public final class FlagEvent {
    public final int kind;
    public final boolean value;

    public FlagEvent(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }
}
