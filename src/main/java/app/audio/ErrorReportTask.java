/*
 * Turns an exception caught on a worker thread into a callback error on the handler, choosing the
 * error code from mode and passing the exception message, which may be null, with no details.
 */
package app.audio;

import channel.Callback;

public final class ErrorReportTask implements Runnable {
    public final int mode;
    public final Callback callback;
    public final Exception exception;

    public ErrorReportTask(Callback callback, Exception exception, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                String message = this.exception.getMessage();
                this.callback.error("protection_mask_failed", message, null);
            }
            case 1 -> {
                String message = this.exception.getMessage();
                this.callback.error("export_clips_failed", message, null);
            }
            case 2 -> {
                String message = this.exception.getMessage();
                this.callback.error("transport_state_failed", message, null);
            }
            // Modes 3 and 4 both give render_failed; ChannelTask uses 3 for rendering to a file
            // and MixExportTask uses 4 for its export.
            case 3 -> {
                String message = this.exception.getMessage();
                this.callback.error("render_failed", message, null);
            }
            case 4 -> {
                String message = this.exception.getMessage();
                this.callback.error("render_failed", message, null);
            }
            // WatermarkTask posts mode 5; ChannelTask uses mode 1 for clip export failures.
            case 5 -> {
                String message = this.exception.getMessage();
                this.callback.error("watermark_failed", message, null);
            }
            case 6 -> {
                String message = this.exception.getMessage();
                this.callback.error("persist_failed", message, null);
            }
            default -> {
                // Any mode outside 0 to 6, for example 7 or -1, falls here and reports
                // pcm_read_failed.
                String message = this.exception.getMessage();
                this.callback.error("pcm_read_failed", message, null);
            }
        }
    }
}
