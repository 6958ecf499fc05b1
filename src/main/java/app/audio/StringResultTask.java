/*
 * Passes a result string to the callback's success method; every mode does the same, and
 * ChannelTask uses mode 0 while MixExportTask uses mode 1.
 */
package app.audio;

import channel.Callback;

public final class StringResultTask implements Runnable {
    public final int mode;
    public final Callback callback;
    public final String result;

    public StringResultTask( Callback callback,String result, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // A null result is passed through as is.
                this.callback.success(this.result);
            }
            case 1 -> {
                this.callback.success(this.result);
            }
            default -> {
                this.callback.success(this.result);
            }
        }
    }
}
