/*
 * Renders the current mix on a worker thread and hands it to the engine's exportMix together with
 * the track path and the string parameters, then posts either the returned path or an error to the
 * engine's handler.
 */
package app.audio;

import android.os.Handler;
import android.util.Log;

import channel.Callback;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;

import java.io.File;

public final class MixExportTask implements Runnable {
    /**
     * paramA to paramC fill the first three MixMetadata positions in order.
     */
    public final String paramA;
    public final String trackPath;
    public final AudioEngineChannel engine;
    public final Callback callback;
    public final String paramB;
    public final String paramC;
    public final String paramD;

    public MixExportTask(AudioEngineChannel engine, String trackPath, String paramA, String paramB, String paramC, String paramD, Callback callback) {
        this.engine = engine;
        this.trackPath = trackPath;
        this.paramA = paramA;
        this.paramB = paramB;
        this.paramC = paramC;
        this.paramD = paramD;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AudioEngineChannel engine = this.engine;
        String trackPath = this.trackPath;
        String paramA = this.paramA;
        String paramB = this.paramB;
        String paramC = this.paramC;
        String paramD = this.paramD;
        Callback callback = this.callback;
        File temp = null;

        try {
            // The temporary WAV lives in the app cache and is deleted in the finally block whether
            // rendering, export or neither succeeds.
            temp = File.createTempFile("mix_", ".wav", this.engine.activity.getCacheDir());
            boolean rendered = NativeAudioBridge.INSTANCE.renderMix(temp.getAbsolutePath());
        Handler handler = this.engine.mainHandler;
        if (!rendered) {
                // A false render result is reported as render_failed through EmptyResultTask mode
                // 1, with no exception involved.
                handler.post(new EmptyResultTask(this.callback, 1));
        } else {
                // The fourth MixMetadata argument is always null here. paramD goes in the fifth
                // position.
                MixMetadata params =
                        new MixMetadata(paramA, paramB, paramC, null, paramD);
                String resultPath = this.engine.exportMix(temp, trackPath, params);
                // The callback receives the path exportMix returns, passed on unchanged by
                // StringResultTask.
                handler.post(new StringResultTask(callback, resultPath, 1));
        }
        } catch (Exception e) {
            Log.e("AudioEngineChannel", "Failed to export mix", e);
            // Failures from creating the temp file, rendering or exporting all report
            // render_failed through ErrorReportTask mode 4.
            engine.mainHandler.post(new ErrorReportTask(callback, e, 4));
        } finally {
            if (temp != null) {
                temp.delete();
            }

        }
    }
}
