/*
 * Applies an audio watermark on a worker thread through the engine, then posts the output file's
 * absolute path or a watermark_failed error to the engine's handler.
 */
package app.audio;

import android.util.Log;

import channel.Callback;
import kotlin.ranges.RangesKt;

import java.io.File;

public final class WatermarkTask implements Runnable {
    public final AudioEngineChannel engine;
    public final String inputPath;
    public final String outputPath;
    public final String watermarkKey;
    public final float strength;
    public final Callback callback;

    public WatermarkTask(AudioEngineChannel engine, String inputPath, String outputPath, String watermarkKey, float strength, Callback callback) {
        this.engine = engine;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.watermarkKey = watermarkKey;
        this.strength = strength;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AudioEngineChannel engine = this.engine;
        String inputPath = this.inputPath;
        String outputPath = this.outputPath;
        String watermarkKey = this.watermarkKey;
        float strength = this.strength;
        Callback callback = this.callback;
        try {
            File input = new File(inputPath);
            File output = new File(outputPath);
            // coerceIn clamps strength to 0.05..1.0 before use, so 1.5 becomes 1.0 and 0.0 becomes
            // 0.05; values inside the range pass unchanged.
            engine.applyAudioWatermark(input, output, watermarkKey, RangesKt.coerceIn(strength, 0.05F, 1.0F));
            // The reported path is the requested output, made absolute by FilePathSuccessTask.
            engine.mainHandler.post(new FilePathSuccessTask(callback, output, 1));
        } catch (Exception e) {
            Log.e("AudioEngineChannel", "Failed to apply audio watermark", e);
            // ErrorReportTask mode 5 reports watermark_failed with the exception message.
            engine.mainHandler.post(new ErrorReportTask(callback, e, 5));
        }
    }
}
