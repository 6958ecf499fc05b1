package app.player;

/** The state of an AudioPlayer as the front end reads it. */
public enum PlayerState {
    UNKNOWN,
    READY,
    PLAYING,
    STOPPED,
    ERROR
}
