/*
 * Runs one of three background jobs for the audio engine and posts each outcome to
 * engine.mainHandler, so the callback is only invoked from posted tasks and not on the worker
 * thread. Mode 0 exports clips through the native bridge, mode 1 renders the mix to a file, and
 * any other mode prepares and loads a backing track. The constructor taking the engine first fixes
 * mode at 1; the other takes mode from the caller. Each branch catches its own exceptions and
 * turns them into a task that reports an error code.
 */
package app.audio;

import android.os.Handler;
import android.util.Log;

import channel.Callback;
import common.ReadResultTask;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class ChannelTask implements Runnable {
    public final int mode;
    public final String path;
    public final AudioEngineChannel engine;
    public final Callback callback;

    public ChannelTask(String path, AudioEngineChannel engine, Callback callback, int mode) {
        this.mode = mode;
        this.path = path;
        this.engine = engine;
        this.callback = callback;
    }

    /**
     * Used for mix rendering; path is the requested output file.
     */
    public ChannelTask(AudioEngineChannel engine, String path, Callback callback) {
        this.mode = 1;
        this.engine = engine;
        this.path = path;
        this.callback = callback;
    }


    @Override
    public final void run() {
        int mode = this.mode;
        String path = this.path;
        AudioEngineChannel engine = this.engine;
        Callback callback = this.callback;
        switch (mode) {
            case 0:
                try {
                    List<?> result =
                            NativeAudioBridge.INSTANCE.exportClips(path);
                    // ReadResultTask delivers the exported list to the callback on the handler;
                    // failures map to ErrorReportTask mode 1, which reports export_clips_failed.
                    engine.mainHandler.post(new ReadResultTask(callback, 15, result));
                    return;
                } catch (Exception e) {
                    Log.e("AudioEngineChannel", "Failed to export clips", e);
                    engine.mainHandler.post(new ErrorReportTask(callback, e, 1));
                    return;
                }

            case 1:
                File temp = null;
                try {
                    temp =
                            File.createTempFile("mix_", ".wav", this.engine.activity.getCacheDir());

                    boolean rendered = NativeAudioBridge.INSTANCE.renderMix(temp.getAbsolutePath());

                    Handler handler = this.engine.mainHandler;
                    if (!rendered) {
                        // EmptyResultTask mode 0 reports render_failed without an exception
                        // message.
                        handler.post(new EmptyResultTask(this.callback, 0));
                        return;
                    }

                    File output = new File(this.path);
                    File parent = output.getParentFile();
                    if (parent != null) {
                        // The mkdirs result is ignored; if the directory still cannot be created,
                        // opening the output stream throws and the error is reported as
                        // render_failed.
                        parent.mkdirs();
                    }

                    String resultPath;
                    // Lowercasing with Locale.ROOT makes song.MP3 and song.mp3 both take the MP3
                    // path; any other extension, or none, gets the WAV bytes copied unchanged.
                    String extension = FilesKt.getExtension(output).toLowerCase(Locale.ROOT);
                    if (!extension.equals("mp3")) {
                        FileInputStream input = new FileInputStream(temp);
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(output);
                            try {
                                // This try/catch pattern mirrors Kotlin use: on a failure the
                                // stream is closed through closeFinally and the original error is
                                // rethrown, otherwise it is closed normally afterwards.
                                ByteStreamsKt.copyTo(input, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                            } catch (Throwable copyError) {
                                CloseableKt.closeFinally(fileOutputStream, copyError);
                                throw copyError;
                            }
                            fileOutputStream.close();
                        } catch (Throwable streamError) {
                            CloseableKt.closeFinally(input, streamError);
                            throw streamError;
                        }
                        input.close();
                        resultPath = output.getAbsolutePath();
                    } else {
                        String mp3Encoder = AudioEngineChannel.findMp3EncoderName();
                        if (mp3Encoder == null) {
                            // No MP3 encoder available: fall back to a WAV file next to the requested output
                            File fallback =
                                    new File(output.getParentFile(),
                                            FilesKt.getNameWithoutExtension(output).concat(".wav"));
                            FileInputStream input2 = new FileInputStream(temp);
                            try {
                                FileOutputStream fileOutputStream2 = new FileOutputStream(fallback);
                                try {
                                    ByteStreamsKt.copyTo(input2,
                                            fileOutputStream2, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                } catch (Throwable copyError) {
                                    CloseableKt.closeFinally(fileOutputStream2, copyError);
                                    throw copyError;
                                }
                                fileOutputStream2.close();
                            } catch (Throwable streamError) {
                                CloseableKt.closeFinally(input2, streamError);
                                throw streamError;
                            }
                            input2.close();
                            // The reported path is the fallback, for example /music/song.wav for a
                            // requested /music/song.mp3, so the caller learns which file was
                            // actually written.
                            resultPath = fallback.getAbsolutePath();
                        } else {
                            File part =
                                    File.createTempFile("mix_", ".part", output.getAbsoluteFile().getParentFile());
                            try {
                                FileOutputStream mp3TextOutput = new FileOutputStream(part);
                                try {
                                    AudioEngineChannel.encodeMp3(mp3Encoder, temp, mp3TextOutput);
                                } catch (Throwable encodeError) {
                                    CloseableKt.closeFinally(mp3TextOutput, encodeError);
                                    throw encodeError;
                                }
                                mp3TextOutput.close();

                                if (!part.renameTo(output)) {
                                    throw new IOException("Could not finish MP3 export");
                                }
                            } catch (Throwable partError) {
                                // Any failure, including a refused rename, removes the partial
                                // file before the error propagates to the outer handler.
                                part.delete();
                                throw partError;
                            }
                            part.delete();
                            resultPath = output.getAbsolutePath();
                        }
                    }

                    // StringResultTask mode 0 hands the absolute path of the written file to the
                    // callback.
                    handler.post(new StringResultTask(callback, resultPath, 0));
                } catch (Exception e2) {
                    Log.e("AudioEngineChannel", "Failed to render mix to file", e2);
                    // Only Exceptions are reported here as render_failed through ErrorReportTask
                    // mode 3; an Error rethrown from the stream handling still passes through the
                    // finally block.
                    this.engine.mainHandler.post(new ErrorReportTask(callback, e2, 3));
                } finally {
                    if (temp != null) {
                        temp.delete();
                    }

                }

                return;
            default:
                break;
        }

        try {
            String inputPath = StringsKt.removePrefix(path, "file://");
            File inputFile = new File(inputPath);
            if (!inputFile.exists()) {
                inputPath = engine.copyAssetToCache(path);
            }

            String preparedPath = engine.prepareWavSource(inputPath);
            // The native bridge loads the file returned by prepareWavSource, and that same path is
            // passed to BackingTrackLoadedTask as the error detail.
            boolean success = NativeAudioBridge.INSTANCE.loadBackingTrack(preparedPath);

            Handler handler = engine.mainHandler;
            handler.post(new BackingTrackLoadedTask(engine, success, callback, preparedPath));
        } catch (Exception e4) {
            Log.e("AudioEngineChannel", "Failed to prepare backing track", e4);
            // BackingTrackErrorTask mode 0 clears backingPreparing and reports load_failed.
            engine.mainHandler.post(new BackingTrackErrorTask(engine, callback, e4, 0));
        }
    }
}
