/*
 * Runs as a background job. It builds a new WAV file from the input, keeping intervals chosen by
 * the mask keys and mask mode, then reports back through the owner's main handler. On success the
 * callback gets the output file; on failure the exception is logged and passed to the callback.
 */
package app.audio;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import channel.Callback;

public final class ExportMaskTask implements Runnable {
    public final String inputPath;
    public final String outputPath;
    public final ArrayList maskKeys;
    public final int maskMode;
    public final AudioEngineChannel owner;
    public final Callback callback;

    public ExportMaskTask(final String inputPath, final String outputPath, final ArrayList maskKeys, final int maskMode, final AudioEngineChannel owner, final Callback callback) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.maskKeys = maskKeys;
        this.maskMode = maskMode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final AudioEngineChannel owner = this.owner;
        final Callback callback = this.callback;
        try {
            final File input = new File(this.inputPath);
            final File output = new File(this.outputPath);
            // Any exception thrown while reading or writing here skips the success post and goes
            // to the catch below.
            WavFiles.keepIntervals(input, output, this.maskKeys, this.maskMode);
            // Posting through mainHandler runs the callback on that handler's thread, not on the
            // worker thread that runs this task.
            owner.mainHandler.post(new FilePathSuccessTask(callback, output, 0));
        } catch (Exception e) {
            Log.e("AudioEngineChannel", "Failed to apply export protection mask", e);
            owner.mainHandler.post(new ErrorReportTask(callback, e, 0));
        }
    }
}
