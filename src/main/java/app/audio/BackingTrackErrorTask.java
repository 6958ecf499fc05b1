/*
 * Runs on the engine's handler to report a failed backing-track load or transpose: it clears the
 * engine's backingPreparing flag and then sends an error to the callback.
 */
package app.audio;

import channel.Callback;

public final class BackingTrackErrorTask implements Runnable {
    public final int mode;
    public final AudioEngineChannel engine;
    public final Callback callback;
    public final Exception exception;

    public BackingTrackErrorTask(AudioEngineChannel engine, Callback callback, Exception exception, int mode) {
       this.mode = mode;
               this.engine = engine;
       this.callback = callback;
      this.exception = exception;

    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                // Cleared before reporting so another preparation can start even after a failure;
                // the exception message may be null and is passed on as is.
                this.engine.backingPreparing.set(false);
                String message = this.exception.getMessage();
                this.callback.error("load_failed", message, null);
            }
            default -> {
                this.engine.backingPreparing.set(false);
                String message = this.exception.getMessage();
                this.callback.error("transpose_failed", message, null);
            }
        }

    }
}
