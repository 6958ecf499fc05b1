/*
 * Reports a result that carries no payload: modes 0 and 1 both report render_failed, mode 2
 * reports cancelled, and any other mode succeeds with an empty map.
 */
package app.audio;

import channel.Callback;

import java.util.HashMap;

public final class EmptyResultTask implements Runnable {
    public final int mode;
    public final Callback callback;

    public EmptyResultTask(Callback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                // ChannelTask posts mode 0 and MixExportTask posts mode 1, so both mix paths
                // report the same code.
                this.callback.error("render_failed", "Unable to render mix", null);
            }
            case 1 -> {
                this.callback.error("render_failed", "Unable to render mix", null);
            }
            case 2 -> {
                this.callback.error("cancelled", "Video creation was cancelled.", null);
            }
            default -> {
                HashMap<String, Object> result = new HashMap<>();
                this.callback.success(result);
            }
        }

    }
}
