/*
 * Delivers the outcome of a backing-track load on the engine's handler, clearing backingPreparing
 * first and then calling success with true or error with load_failed.
 */
package app.audio;

import channel.Callback;

public final class BackingTrackLoadedTask implements Runnable {
    public final AudioEngineChannel engine;
    public final boolean loaded;
    public final Callback callback;
    public final String message;

    public BackingTrackLoadedTask(AudioEngineChannel engine, boolean loaded, Callback callback, String message) {
        this.engine = engine;
        this.loaded = loaded;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        engine.backingPreparing.set(false);
        if (this.loaded) {
            callback.success(Boolean.TRUE);
        } else {
            // The third argument carries message as the error details; ChannelTask passes the path
            // returned by prepareWavSource here.
            callback.error("load_failed", "Failed to load backing track", this.message);
        }
    }
}
