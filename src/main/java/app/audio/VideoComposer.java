/*
 * Builds an MP4 video from an audio file, a cover image, a font and a logo. export runs three
 * stages in a fixed order. prepareAudio decodes the audio, re-encodes it to AAC in a temporary
 * file, and collects one spectrum frame per decoded PCM buffer. renderVideo draws a poster and
 * animated frames onto an H.264 encoder surface, timed against that spectrum. muxAudioVideo copies
 * both temporary tracks into the final file. All stages share the cancelCheck and progress
 * callbacks, and progress runs from 0 to 1 across the stages.
 */
package app.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import app.util.MathUtil;

import ir.fensanor.app.SocialVisualizerBridge;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * ساخت ویدیوی MP4 با AAC و H.264.
 */
public final class VideoComposer {
    /**
     * Checks that all four input files exist, then runs audio preparation, video rendering and
     * muxing in that order, with a cancellation check between stages. Temporary files sit beside
     * out and are deleted in every outcome. out itself is kept only when every stage completed; on
     * any exception, including cancellation, it is deleted.
     */
    public void export(
        File audioIn, File coverIn, File fontIn, File logoIn, File out,
        String title, String artist, String source, SocialVideoFormat format
    ) throws IOException {
        CallbackAdapter cb = progress;
        if (!audioIn.isFile()) throw new IllegalStateException("Audio input does not exist");
        if (!coverIn.isFile()) throw new IllegalStateException("Cover input does not exist");
        if (!fontIn.isFile()) throw new IllegalStateException("Video font does not exist");
        if (!logoIn.isFile()) throw new IllegalStateException("Melodik logo does not exist");
        File parent = out.getParentFile();
        // mkdirs is only attempted when out has a parent; a bare file name leaves the temporary
        // files in the current directory as well.
        if (parent != null) parent.mkdirs();
        // Temporary names come from the output base name: for out "clip.mp4" they are
        // "clip_audio.m4a" and "clip_video.mp4" in the same directory.
        File tmp = new File(out.getParentFile(), FilesKt.getNameWithoutExtension(out) + "_audio.m4a");
        File videoTmp = new File(out.getParentFile(), FilesKt.getNameWithoutExtension(out) + "_video.mp4");
        boolean ok = false;
        // Stale files from an earlier run are removed first, because MediaMuxer writes into these
        // exact paths.
        out.delete();
        tmp.delete();
        videoTmp.delete();
        try {
            checkCancelled();
            cb.invoke("audio", 0.01);
            AudioAnalysis analysis = prepareAudio(audioIn, tmp);
            checkCancelled();
            // Renders through a new instance that holds the same cancel check and callback, so
            // video progress reaches the same listener as the other stages.
            new VideoComposer(cancelCheck, cb).renderVideo(videoTmp, coverIn, fontIn, logoIn, title, artist, source, format, analysis);
            checkCancelled();
            cb.invoke("muxing", 0.88);
            muxAudioVideo(videoTmp, tmp, out);
            checkCancelled();
            cb.invoke("done", 1.0);
            ok = true;
        } finally {
            // ok becomes true only after the "done" callback, so a failure anywhere, even in the
            // last progress call, removes the partial output.
            if (!ok) out.delete();
            tmp.delete();
            videoTmp.delete();
        }
    }

    /**
     * Polled through checkCancelled and directly in the render loops; its result is cast to
     * boolean, so it must return a Boolean.
     */
    public final Function0 cancelCheck;
    /**
     * Receives a stage name ("audio", "video", "muxing", "done") and an overall fraction between 0
     * and 1.
     */
    public final CallbackAdapter progress;

    public VideoComposer(Function0 cancelCheck, CallbackAdapter progress) {
        this.cancelCheck = cancelCheck;
        this.progress = progress;
    }

    /**
     * Cancellation works by throwing, so every stage releases its codecs and muxers in its finally
     * blocks rather than on a return path.
     */
    public void checkCancelled() {
        if ((boolean) cancelCheck.invoke()) throw new RenderCancelledException();
    }

    /**
     * Decodes the first audio track and re-encodes it to AAC-LC at 192 kbps, with the source rate
     * and at most two channels, into out. While doing so it records one spectrum frame per
     * non-empty decoded buffer. A single loop pumps the encoder output, the encoder input, the
     * decoder output and the decoder input, in that order, until the encoder emits end-of-stream.
     * It returns the duration, taken from the track format or else from the last decoded
     * timestamp, together with the spectrum frames.
     */
    public AudioAnalysis prepareAudio(File in, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        int track = -1;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(in.getAbsolutePath());
            int trackCount = extractor.getTrackCount();
            // Takes the first track whose MIME type starts with "audio/"; any later audio tracks
            // are ignored.
            for (int i = 0; i < trackCount; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) continue;
                track = i;
                break;
            }
            if (track < 0) throw new IllegalStateException("Audio track was not found");
            extractor.selectTrack(track);
            MediaFormat sourceFormat = extractor.getTrackFormat(track);
            String inputMime = sourceFormat.getString(MediaFormat.KEY_MIME);
            if (inputMime == null) throw new IllegalStateException("Audio MIME type is missing");
            // Missing format keys fall back to 44100 Hz and two channels.
            int rate = sourceFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            int sourceChannels = sourceFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? sourceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
            // The encoder gets one or two channels: a 6-channel source becomes 2, while a mono
            // source stays 1.
            int channels = RangesKt.coerceIn(sourceChannels, 1, 2);
            long duration = sourceFormat.containsKey(MediaFormat.KEY_DURATION) ? sourceFormat.getLong(MediaFormat.KEY_DURATION) : 0L;
            // Decoded output is requested as 16-bit PCM, because the bytes are later read as
            // little-endian shorts.
            sourceFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            decoder = MediaCodec.createDecoderByType(inputMime);
            decoder.configure(sourceFormat, null, null, 0);
            decoder.start();
            // The AAC output keeps the source sample rate, so PCM timestamps can be derived from
            // byte offsets with the same rate.
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 192_000);
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
            // Decoded PCM waiting for encoder input buffers; a chunk may take several input
            // buffers and tracks its own read offset.
            ArrayDeque<PcmChunk> pending = new ArrayDeque<>();
            int muxerTrack = -1;
            boolean inputDone = false, outputDone = false, encoderDone = false;
            // Latest decoder output timestamp. It drives audio progress, serves as the
            // end-of-stream input time and is the duration fallback.
            long lastPts = 0;
            ArrayList<SpectrumFrame> spectrum = new ArrayList<>();
            // Each pass drains the encoder, feeds it pending PCM, pulls decoded PCM and feeds the decoder.
            while (!encoderDone) {
                checkCancelled();
                while (true) {
                    // Timeout 0 makes this drain non-blocking; it loops until the encoder has
                    // nothing more to give.
                    int encoderOutput = encoder.dequeueOutputBuffer(encoderInfo, 0);
                    if (encoderOutput == MediaCodec.INFO_TRY_AGAIN_LATER) break;
                    // The muxer can start only once the encoder reports its real output format, so
                    // no sample may be written before this branch runs.
                    if (encoderOutput == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (muxerStarted) throw new IllegalStateException("AAC output format changed twice");
                        muxerTrack = muxer.addTrack(encoder.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                    } else if (encoderOutput >= 0) {
                        ByteBuffer output = encoder.getOutputBuffer(encoderOutput);
                        if (output == null) throw new IllegalStateException("AAC encoder returned an empty buffer");
                        // Codec-config buffers are not written as samples, because the format
                        // passed to addTrack already carries that data.
                        if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) encoderInfo.size = 0;
                        if (encoderInfo.size > 0) {
                            if (!muxerStarted || muxerTrack < 0) throw new IllegalStateException("Check failed.");
                            output.position(encoderInfo.offset);
                            output.limit(encoderInfo.offset + encoderInfo.size);
                            muxer.writeSampleData(muxerTrack, output, encoderInfo);
                        }
                        // Updated on every output buffer; the outer loop ends once the encoder
                        // passes on the end-of-stream flag that came from the decoder.
                        encoderDone = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoder.releaseOutputBuffer(encoderOutput, false);
                    }
                }

                // Waits up to 10 ms for an encoder input buffer; if none is free, the chunk stays
                // queued for the next pass.
                if (!pending.isEmpty()) {
                    int encoderInput = encoder.dequeueInputBuffer(10_000);
                    if (encoderInput >= 0) {
                        ByteBuffer input = encoder.getInputBuffer(encoderInput);
                        if (input == null) throw new IllegalStateException("AAC encoder input buffer is unavailable");
                        input.clear();
                        PcmChunk chunk = (PcmChunk) CollectionsKt.first(pending);
                        // Copies as much of the head chunk as fits. A chunk larger than the input
                        // buffer is split over several passes.
                        int count = Math.min(chunk.bytes.length - chunk.offset, input.remaining());
                        if (count > 0) input.put(chunk.bytes, chunk.offset, count);
                        // The timestamp uses the offset before this copy. With 44100 Hz stereo (4
                        // bytes per frame), offset 17640 is 4410 frames, which adds 100,000 µs to
                        // the chunk start.
                        long pts = chunk.presentationTimeUs + ((chunk.offset / (channels * 2)) * 1_000_000L / rate);
                        chunk.offset += count;
                        boolean end = chunk.offset >= chunk.bytes.length;
                        // The decoder's end-of-stream flag is passed on only with a chunk's last
                        // bytes, so the encoder sees it after all earlier PCM.
                        encoder.queueInputBuffer(encoderInput, 0, count, pts, end ? chunk.flags : 0);
                        if (end) pending.removeFirst();
                    }
                }

                // Decoder output is pulled only while fewer than four chunks are waiting, which
                // limits buffered PCM when the encoder falls behind.
                if (!outputDone && pending.size() < 4) {
                    int decoderOutput = decoder.dequeueOutputBuffer(decoderInfo, 10_000);
                    if (decoderOutput >= 0) {
                        ByteBuffer output = decoder.getOutputBuffer(decoderOutput);
                        // An empty or missing output buffer leaves bytes empty; such a buffer
                        // still updates lastPts and may carry end-of-stream.
                        byte[] bytes = new byte[0];
                        if (decoderInfo.size > 0 && output != null) {
                            output.position(decoderInfo.offset);
                            output.limit(decoderInfo.offset + decoderInfo.size);
                            bytes = new byte[decoderInfo.size];
                            output.get(bytes);
                        }
                        lastPts = decoderInfo.presentationTimeUs;
                        if (bytes.length != 0) {
                            short[] pcm = new short[bytes.length / 2];
                            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                            if (sourceChannels > channels) {
                                // More than two channels are mixed down to stereo: each side keeps
                                // its front channel, averaged with the mean of the others, so a
                                // 5.1 centre reaches both sides.
                                short[] mixed = new short[pcm.length / sourceChannels * channels];
                                // For a 6-channel frame, rest is the average of channels 2 to 5,
                                // and each output side is (front + rest) / 2. With front 1000 and
                                // rest 200, the side value is 600.
                                for (int frame = 0; frame < mixed.length / channels; frame++) {
                                    int rest = 0;
                                    for (int c = channels; c < sourceChannels; c++) rest += pcm[frame * sourceChannels + c];
                                    rest /= sourceChannels - channels;
                                    for (int c = 0; c < channels; c++) mixed[frame * channels + c] = (short) ((pcm[frame * sourceChannels + c] + rest) / 2);
                                }
                                pcm = mixed;
                                bytes = new byte[pcm.length * 2];
                                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
                            }
                            // Analysis runs on the PCM actually sent to the encoder, after any
                            // downmix, with the output channel count.
                            float[] bars = SocialVisualizerBridge.analyzePcm(pcm, rate, channels);
                            spectrum.add(new SpectrumFrame(decoderInfo.presentationTimeUs, bars));
                        }
                        boolean end = (decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // An empty buffer is queued only when it carries end-of-stream. Its count
                        // is 0 and it ends at once (offset 0 ≥ length 0), so the flag still
                        // reaches the encoder.
                        if (bytes.length != 0 || end) pending.addLast(new PcmChunk(bytes, decoderInfo.presentationTimeUs, decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM));
                        outputDone = end;
                        decoder.releaseOutputBuffer(decoderOutput, false);
                        // Audio preparation fills the 0.02–0.25 part of overall progress; without
                        // a known duration, no progress is reported here.
                        if (duration > 0) progress.invoke("audio", 0.02 + 0.23 * Math.min((double) lastPts / duration, 1.0));
                    }
                }

                if (!inputDone) {
                    int decoderInput = decoder.dequeueInputBuffer(0);
                    // With no free decoder input buffer, the pass restarts; this is safe because
                    // feeding the decoder is the last step of the loop.
                    if (decoderInput < 0) continue;
                    ByteBuffer input = decoder.getInputBuffer(decoderInput);
                    if (input == null) throw new IllegalStateException("Audio decoder input buffer is unavailable");
                    int size = extractor.readSampleData(input, 0);
                    if (size < 0) {
                        // At the end of the extractor data, an empty end-of-stream buffer is
                        // queued, stamped with the last output time seen.
                        decoder.queueInputBuffer(decoderInput, 0, 0, Math.max(0, lastPts), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(decoderInput, 0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    }
                }
            }
            // A track without KEY_DURATION takes the last decoded timestamp as its duration.
            if (duration <= 0) duration = lastPts;
            if (duration <= 0) throw new IllegalStateException("Audio duration is invalid");
            if (spectrum.isEmpty()) throw new IllegalStateException("Audio analysis produced no samples");
            AudioAnalysis result = new AudioAnalysis(duration, spectrum);
            return result;
        } finally {
            extractor.release();
            // stop is attempted and its failure ignored, so release still runs even when the codec
            // is already in an error state.
            if (decoder != null) { try { decoder.stop(); } catch (Throwable ignored) {} decoder.release(); }
            if (encoder != null) { try { encoder.stop(); } catch (Throwable ignored) {} encoder.release(); }
            if (muxer != null) {
                // MediaMuxer.stop is only valid after start, so it is skipped when no
                // format-change event ever arrived.
                if (muxerStarted) { try { muxer.stop(); } catch (Throwable ignored) {} }
                muxer.release();
            }
        }
    }

    /**
     * Renders one H.264 video track at 1080 px wide, 30 fps, with height and bitrate from format,
     * through an encoder input surface. Before the frame loop it builds a static poster and a
     * square cover crop. Each frame picks the latest spectrum frame at or before the frame time,
     * smooths it, detects beats, draws through ShareFrameRenderer and submits the frame with an
     * EGL timestamp. After the loop it signals end of input and drains the encoder until
     * end-of-stream.
     */
    public void renderVideo(File out, File coverIn, File fontIn, File logoIn, String title, String artist, String source, SocialVideoFormat format, AudioAnalysis analysis) throws IOException {
        int width = 1080, height = format.height, fps = 30;
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface colour format: frames arrive through EGL rendering rather than through byte
        // buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, format.bitrate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // One key frame every 2 seconds, which is every 60 frames at 30 fps.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Ref.BooleanRef muxerStarted = new Ref.BooleanRef();
        Surface surface = null;
        ShareFrameRenderer renderer = null;
        MediaMuxer muxer = null;

        try {
            encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires createInputSurface after configure and before start.
            surface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The cover is decoded at roughly 1080 px resolution and the logo at roughly 180 px;
            // see decodeSampled for the exact bound.
            Bitmap cover = decodeSampled(coverIn, 1080);
            Bitmap logo = decodeSampled(logoIn, 180);
            Typeface font = Typeface.createFromFile(fontIn);
            VideoPalette palette = extractPalette(cover);
            Bitmap square = cropSquare(cover);
            Bitmap poster = drawPoster(cover, logo, font, palette, title, artist, source, format);
            // Cover and logo are recycled here because the poster and square crop already hold
            // everything drawn from them.
            logo.recycle();
            cover.recycle();
            renderer = new ShareFrameRenderer(surface, poster, square, format, palette);
            EGLSurface eglSurface = renderer.eglSurface;
            EGLDisplay eglDisplay = renderer.display;
            // Poster and square are recycled right after the renderer is built, so nothing after
            // this line may read them.
            poster.recycle();
            square.recycle();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            Ref.IntRef trackIndex = new Ref.IntRef();
            trackIndex.element = -1;
            Ref.BooleanRef encoderDone = new Ref.BooleanRef();
            // The frame count covers the whole audio: 3.5 s gives 105 frames, and 10.01 s gives
            // ceil(300.3) = 301. There is always at least one frame.
            int totalFrames = Math.max(1, (int) Math.ceil(analysis.durationUs / 1_000_000.0 * fps));
            // Starting one second in the past lets a beat fire on the first frames without waiting
            // for the 6-frame gap.
            int lastBeatFrame = -fps;
            float previousEnergy = 0f;
            float beatFlash = 0f;
            // Holds 72 smoothed bar values that carry over between frames; bands beyond the
            // animated array's length decay toward 0.
            float[] smoothed = new float[72];
            int spectrumIndex = 0;

            for (int frame = 0; frame < totalFrames; frame++) {
                if ((boolean) cancelCheck.invoke()) throw new RenderCancelledException();
                // Non-blocking drain before each frame keeps the encoder output moving while
                // frames are being submitted.
                drainEncoder(encoder, info, muxerStarted, trackIndex, muxer, encoderDone, false);
                // Frame times are exact multiples of 1/30 s: frame 1 is 33,333 µs and frame 30 is
                // 1,000,000 µs.
                long presentationUs = frame * 1_000_000L / fps;
                // spectrumIndex only moves forward, to the last analysis frame whose time is at or
                // before this video frame. This relies on frames being stored in decoder output
                // order.
                while (spectrumIndex + 1 < analysis.frames.size()
                    && ((SpectrumFrame) analysis.frames.get(spectrumIndex + 1)).presentationTimeUs <= presentationUs) {
                    spectrumIndex++;
                }
                float[] raw = ((SpectrumFrame) analysis.frames.get(spectrumIndex)).bands;
                // The animation uses the raw bands of the chosen analysis frame and the frame time
                // in seconds.
                float[] animated = SocialVisualizerBridge.instance.animateBars(raw, presentationUs / 1_000_000f);
                for (int i = 0; i < smoothed.length; i++) {
                    float value = i >= 0 && i < animated.length ? animated[i] : 0f;
                    // Exponential smoothing keeps 67% of the previous value: a bar jumping from 0
                    // to 1 reaches 0.33, then about 0.55, then about 0.70.
                    smoothed[i] = smoothed[i] * 0.67f + value * 0.33f;
                }
                List<Float> low;
                // bass is the mean of at most the first 12 raw bands.
                if (12 < raw.length) {
                    low = new ArrayList<>(12);
                    for (float value : raw) {
                        low.add(value);
                        if (low.size() == 12) break;
                    }
                } else {
                    low = ArraysKt.toList(raw);
                }
                float bass = (float) CollectionsKt.averageOfFloat(low);
                // mid averages the first 28 bands, which include the 12 used for bass.
                float mid = (float) CollectionsKt.averageOfFloat(CollectionsKt.take(ArraysKt.asList(raw), 28));
                // Slow running average of bass (9% weight per frame), used as the baseline for
                // beat detection.
                previousEnergy = previousEnergy * 0.91f + bass * 0.09f;
                // A beat is a strong low band that stands out from the rest and from the running average.
                if (bass > 0.58f && bass > mid * 1.16f && bass > previousEnergy * 1.17f && frame - lastBeatFrame >= 6) {
                    // At least 6 frames (0.2 s at 30 fps) must pass between beats.
                    lastBeatFrame = frame;
                    beatFlash = 1f;
                }
                // Runs from 0 on the first frame to 1 on the last; a single-frame video uses
                // divisor 1, giving 0.
                float progressFraction = frame / (float) Math.max(1, totalFrames - 1);
                renderer.drawFrame(smoothed, presentationUs / 1_000_000f, progressFraction, beatFlash);
                // Decay is applied after drawing, so a beat frame is drawn at full flash and 10
                // frames later the flash is about 0.11.
                beatFlash *= 0.80f;
                // EGL expects nanoseconds here, hence the microsecond value times 1000.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationUs * 1_000L);
                if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) throw new IllegalStateException("Unable to submit video frame");
                // Video fills the 0.25–0.88 part of overall progress, reported every third frame
                // and on the last frame.
                if (frame % 3 == 0 || frame == totalFrames - 1) progress.invoke("video", progressFraction * 0.63 + 0.25);
            }

            // After end of input on the surface, draining blocks for up to 10 ms per dequeue until
            // the encoder emits end-of-stream; cancellation is still checked on each pass.
            encoder.signalEndOfInputStream();
            while (!encoderDone.element) {
                if ((boolean) cancelCheck.invoke()) throw new RenderCancelledException();
                drainEncoder(encoder, info, muxerStarted, trackIndex, muxer, encoderDone, true);
            }
        } finally {
            // The renderer is released before the surface it draws into, and the muxer is stopped
            // only if a track was ever started.
            if (renderer != null) renderer.release();
            if (surface != null) surface.release();
            try { encoder.stop(); } catch (Throwable ignored) {}
            encoder.release();
            if (muxerStarted.element && muxer != null) { try { muxer.stop(); } catch (Throwable ignored) {} }
            if (muxer != null) muxer.release();
        }
    }

    /**
     * Moves every available encoded buffer from encoder to muxer, sharing mutable state with the
     * caller through the Ref holders. The first format-change event adds the only track and starts
     * the muxer; a second one throws. It returns when no output is ready or when end-of-stream has
     * been written.
     */
    public static void drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, Ref.BooleanRef startedState, Ref.IntRef trackIndex, MediaMuxer muxer, Ref.BooleanRef doneState, boolean endOfStream) {
        while (true) {
            // While frames are still being rendered, the timeout is 0 so drawing is never held up;
            // during the final drain it waits up to 10 ms.
            int output = encoder.dequeueOutputBuffer(info, endOfStream ? 10_000 : 0);
            if (output == MediaCodec.INFO_TRY_AGAIN_LATER) return;
            if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (startedState.element) throw new IllegalStateException("Video output format changed twice");
                trackIndex.element = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                startedState.element = true;
            } else if (output >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(output);
                if (data == null) throw new IllegalStateException("Video encoder returned an empty buffer");
                // Codec-config buffers are dropped because addTrack already received that data
                // through the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                if (info.size > 0) {
                    if (!startedState.element || trackIndex.element < 0) throw new IllegalStateException("Check failed.");
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(trackIndex.element, data, info);
                }
                // Any buffer without the end flag sets doneState back to false; the flag only
                // matters on the last buffer.
                doneState.element = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                encoder.releaseOutputBuffer(output, false);
                if (doneState.element) return;
            }
        }
    }

    /**
     * Copies the video track from the rendered file and the audio track from the AAC file into one
     * MP4. Both tracks are added before start, as MediaMuxer requires, then the whole video track
     * is written, followed by the whole audio track.
     */
    public void muxAudioVideo(File video, File audio, File out) throws IOException {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            videoExtractor.setDataSource(video.getAbsolutePath());
            audioExtractor.setDataSource(audio.getAbsolutePath());
            int videoSourceTrack = MathUtil.findTrack(videoExtractor, "video/");
            int audioSourceTrack = MathUtil.findTrack(audioExtractor, "audio/");
            videoExtractor.selectTrack(videoSourceTrack);
            audioExtractor.selectTrack(audioSourceTrack);
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(videoExtractor.getTrackFormat(videoSourceTrack));
            int audioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioSourceTrack));
            muxer.start();
            muxerStarted = true;
            // Muxing progress runs 0.88–0.94 for video and 0.94–0.995 for audio; export reports
            // 1.0 itself.
            copyTrack(videoExtractor, muxer, videoTrack, 0.88, 0.94);
            copyTrack(audioExtractor, muxer, audioTrack, 0.94, 0.995);
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxerStarted && muxer != null) { try { muxer.stop(); } catch (Throwable ignored) {} }
            if (muxer != null) muxer.release();
        }
    }

    /**
     * Writes every remaining sample of the extractor's selected track to the muxer track, keeping
     * time and flags, and maps sample time over the track duration into the start–end progress
     * range. A cancellation check runs before each sample.
     */
    public void copyTrack(MediaExtractor extractor, MediaMuxer muxer, int track, double start, double end) {
        // One 8 MiB direct buffer is reused for every sample, so a single sample must fit within 8
        // MiB.
        int bufferSize = 8 * 1024 * 1024;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The format is taken from the track of the current sample, which is the single selected
        // track, before any sample is read.
        MediaFormat trackFormat = extractor.getTrackFormat(extractor.getSampleTrackIndex());
        long duration = trackFormat.containsKey(MediaFormat.KEY_DURATION) ? trackFormat.getLong(MediaFormat.KEY_DURATION) : 0;
        while (true) {
            checkCancelled();
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) break;
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            // The buffer is passed with offset 0 and the size from readSampleData, which starts
            // writing at position 0.
            muxer.writeSampleData(track, buffer, info);
            if (duration > 0) progress.invoke("muxing", start + (end - start) * Math.min((double) info.presentationTimeUs / duration, 1.0));
            extractor.advance();
        }
    }

    /**
     * Decodes an image with a power-of-two subsample chosen so both sides are at most twice
     * target. It throws if the decode fails.
     */
    public static Bitmap decodeSampled(File file, int target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // Example: a 4000×3000 cover with target 1080 has limit 2160; sample 2 gives 2000×1500, so
        // decoding uses inSampleSize 2.
        int sample = 1;
        while (bounds.outWidth / sample > target * 2 || bounds.outHeight / sample > target * 2) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) throw new IllegalStateException("Cover image could not be decoded");
        return decoded;
    }

    /**
     * Returns a new 1080×1080 bitmap of the centred square of source; the source is not changed.
     */
    public static Bitmap cropSquare(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // For a 1600×1200 source, side is 1200 and the crop is (200, 0)–(1400, 1200).
        Rect from = new Rect((source.getWidth() - side) / 2, (source.getHeight() - side) / 2, (source.getWidth() + side) / 2, (source.getHeight() + side) / 2);
        canvas.drawBitmap(source, from, new RectF(0, 0, 1080, 1080), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Draws the static background frame at 1080 × format.height. The cover fills the canvas, then
     * comes a dark overlay, a diagonal palette gradient, the centred title and artist, and a
     * footer with the logo, a fixed brand line and a line built from the source URL's host.
     */
    public static Bitmap drawPoster(Bitmap cover, Bitmap logo, Typeface font, VideoPalette palette, String title, String artist, String source, SocialVideoFormat format) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap poster = Bitmap.createBitmap(1080, format.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        RectF canvasRect = new RectF(0, 0, 1080, format.height);
        // Fill scaling with a centre crop: a 1080×1080 cover on a 1080×1920 canvas scales by 1.78
        // to 1920×1920, running from x = −420 to 1500.
        float scale = Math.max(canvasRect.width() / cover.getWidth(), canvasRect.height() / cover.getHeight());
        RectF dest = new RectF(canvasRect.centerX() - (cover.getWidth() * scale / 2), canvasRect.centerY() - (cover.getHeight() * scale / 2), canvasRect.centerX() + (cover.getWidth() * scale / 2), canvasRect.centerY() + (cover.getHeight() * scale / 2));
        canvas.drawBitmap(cover, null, dest, paint);
        // A near-opaque dark overlay (alpha 218) keeps the white text readable over any cover.
        canvas.drawColor(Color.argb(218, 6, 8, 20));
        // Gradient stops come from palette entries 0, 1 and 2 through argbAt, with a transparent
        // stop between the first two, across the full diagonal.
        paint.setShader(new LinearGradient(0, 0, 1080, format.height, new int[]{palette.argbAt(0, 112), Color.TRANSPARENT, palette.argbAt(1, 100), palette.argbAt(2, 92)}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, 1080, format.height, paint);
        paint.setShader(null);
        // Tall formats, more than 1620 px high for the 1080 px width, use the larger reel sizes
        // and positions.
        boolean reelLayout = format.height > 1080 * 1.5f;
        float center = 1080f / 2;
        float titleTop = format.height * (reelLayout ? 0.350f : 0.370f);
        float titleSize = 1080f * (reelLayout ? 0.245f : 0.235f);
        paint.setTypeface(Typeface.create(font, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(reelLayout ? 61f : 54f);
            // Blank title or artist text is replaced by fixed default strings before measuring.
            String safeTitle = StringsKt.isBlank(title) ? "اثر جدید" : title;
            // The title is cut to 82% of the width (885.6 px) and the artist to 72%, each with a
            // trailing ellipsis.
            String clippedTitle = ellipsize(paint, safeTitle, 1080f * 0.82f);
        paint.setShadowLayer(12f, 0f, 3f, Color.argb(210, 0, 0, 0));
        // For a 1920 px reel, the title baseline is 672 + 264.6 + 194 = 1130.6, and the artist
        // sits 66 px lower.
        float textY = titleTop + titleSize + (reelLayout ? 194f : 178f);
        canvas.drawText(clippedTitle, center, textY, paint);
        paint.clearShadowLayer();
        paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        paint.setColor(Color.argb(205, 225, 218, 242));
        paint.setTextSize(reelLayout ? 38f : 34f);
            String safeArtist = StringsKt.isBlank(artist) ? "هنرمند" : artist;
            String clippedArtist = ellipsize(paint, safeArtist, 1080f * 0.72f);
        canvas.drawText(clippedArtist, center, textY + 66f, paint);
        float logoSize = reelLayout ? 66f : 54f;
        float primaryText = reelLayout ? 27f : 23f;
        float secondaryText = reelLayout ? 23f : 19f;
        // The footer centre line is 174 px above the bottom in the reel layout and 86 px above
        // otherwise.
        float footerY = format.height - (reelLayout ? 174f : 86f);
        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        footerPaint.setTypeface(Typeface.create(font, Typeface.BOLD));
        footerPaint.setTextAlign(Paint.Align.LEFT);
        footerPaint.setColor(Color.WHITE);
        footerPaint.setTextSize(primaryText);
        String host;
        try {
            // A parse failure or a source without a host gives an empty host, which selects the
            // fallback download line.
            host = Uri.parse(source).getHost();
            if (host == null) host = "";
        } catch (Throwable e) {
            host = "";
        }
        host = StringsKt.removePrefix(host, "www.");
        String downloadedFrom = StringsKt.isBlank(host) ? "دانلود اپلیکیشن" : ("دانلود از " + host);
        // Shrink the brand line until it fits beside the logo.
        float maxBrandWidth = 1080f - logoSize - 156f;
        // With the 66 px reel logo, the limit is 858 px. Shrinking stops at 18 px even if the line
        // is still too wide.
        while (primaryText > 18f && footerPaint.measureText("ساخته شده توسط اپلیکیشن ملودیک، استودیو خوانندگی در موبایل") > maxBrandWidth) {
            primaryText -= 1f;
            footerPaint.setTextSize(primaryText);
        }
        float brandWidth = footerPaint.measureText("ساخته شده توسط اپلیکیشن ملودیک، استودیو خوانندگی در موبایل");
        footerPaint.setTextSize(secondaryText);
        // The logo, a 16 px gap and the wider of the two text lines form one block, which is
        // centred horizontally.
        float footerWidth = logoSize + 16f + Math.max(brandWidth, footerPaint.measureText(downloadedFrom));
        float footerStart = (1080f - footerWidth) / 2f;
        canvas.drawBitmap(logo, null, new RectF(footerStart, footerY - logoSize / 2f, footerStart + logoSize, footerY + logoSize / 2f), footerPaint);
        float footerTextStart = footerStart + logoSize + 16f;
        footerPaint.setTextSize(primaryText);
        footerPaint.setColor(Color.WHITE);
        canvas.drawText("ساخته شده توسط اپلیکیشن ملودیک، استودیو خوانندگی در موبایل", footerTextStart, footerY - 4f, footerPaint);
        footerPaint.setTextSize(secondaryText);
        footerPaint.setColor(Color.argb(205, 225, 228, 238));
        canvas.drawText(downloadedFrom, footerTextStart, footerY + 26f, footerPaint);
        return poster;
    }

    /**
     * Derives three display colours from a cover. It builds a weighted hue histogram of a 72×72
     * thumbnail in 36 buckets of 10°, picks up to three strong hues that lie apart from each
     * other, and averages each bucket's RGB. It then clamps saturation and brightness, and fills
     * any missing colours by rotating hue from the last one.
     */
    public static VideoPalette extractPalette(Bitmap cover) {
        // Downscaling to 72×72 bounds the work at 5184 pixels, whatever the cover size.
        Bitmap small = Bitmap.createScaledBitmap(cover, 72, 72, true);
        ColorBucket[] buckets = new ColorBucket[36];
        for (int i = 0; i < buckets.length; i++) {
            ColorBucket bucket = new ColorBucket();
            bucket.score = 0f;
            bucket.red = 0f;
            bucket.green = 0f;
            bucket.blue = 0f;
            buckets[i] = bucket;
        }
        float[] hsv = new float[3];
        for (int y = 0; y < small.getHeight(); y++) {
            for (int x = 0; x < small.getWidth(); x++) {
                int color = small.getPixel(x, y);
                // Pixels that are mostly transparent, greyish (saturation below 0.16) or dark
                // (value below 0.16) do not count toward any hue.
                if (Color.alpha(color) < 180) continue;
                Color.colorToHSV(color, hsv);
                if (hsv[1] < 0.16f || hsv[2] < 0.16f) continue;
                // Hue 0–360 maps to buckets 0–35; the clamp keeps an edge value of 360 in bucket
                // 35.
                int bucketIndex = RangesKt.coerceIn((int) (hsv[0] / 10f), 0, buckets.length - 1);
                // Vivid, bright pixels weigh more: saturation 0.5 at value 1.0 weighs 0.675, while
                // saturation 0.2 at value 0.2 weighs 0.11.
                float weight = hsv[1] * (hsv[2] + 0.35f);
                ColorBucket bucket = buckets[bucketIndex];
                bucket.score += weight;
                bucket.red += Color.red(color) * weight;
                bucket.green += Color.green(color) * weight;
                bucket.blue += Color.blue(color) * weight;
            }
        }
        small.recycle();
        // Pick up to three strongest hues that are at least four buckets apart on the hue circle.
        List<Integer> selectedIndexes = new ArrayList<>();
        for (Number number : CollectionsKt.sortedWith(new IntRange(0, buckets.length - 1), (Comparator<Integer>) (left, right) -> Float.compare(
            buckets[right].score,
            buckets[left].score
        ))) {
            int index = number.intValue();
            if (buckets[index].score <= 0f) break;
            boolean separated = true;
            for (int selected : selectedIndexes) {
                int distance = Math.abs(selected - index);
                // Distance wraps around the hue circle: buckets 35 and 1 are 2 apart, which is
                // under 4 (40°), so the weaker one is skipped.
                if (Math.min(distance, buckets.length - distance) < 4) {
                    separated = false;
                    break;
                }
            }
            if (separated) selectedIndexes.add(index);
            if (selectedIndexes.size() == 3) break;
        }
        List<Integer> colors = new ArrayList<>();
        for (int index : selectedIndexes) {
            ColorBucket b = buckets[index];
            // The weighted sums divided by the score give the bucket's average colour. Buckets
            // with a score of 0 never get here because selection stops at them.
            int color = Color.rgb(RangesKt.coerceIn((int) (b.red / b.score), 0, 255), RangesKt.coerceIn((int) (b.green / b.score), 0, 255), RangesKt.coerceIn((int) (b.blue / b.score), 0, 255));
            Color.colorToHSV(color, hsv);
            // Saturation is kept within 0.46–0.86 and brightness raised to at least 0.78, so every
            // colour shows against the dark overlay.
            hsv[1] = RangesKt.coerceIn(hsv[1], 0.46f, 0.86f);
            hsv[2] = Math.max(hsv[2], 0.78f);
            colors.add(Color.HSVToColor(hsv));
        }
        // A cover with no qualifying pixels falls back to one fixed green, from which the other
        // two colours are derived.
        if (colors.isEmpty()) colors.add(Color.rgb(100, 235, 160));
        while (colors.size() < 3) {
            Color.colorToHSV(((Number) CollectionsKt.last(colors)).intValue(), hsv);
            // The second colour's hue is the first's plus 52°; the third is derived from the
            // second, plus 308°.
            hsv[0] = (hsv[0] + (colors.size() == 1 ? 52f : 308f)) % 360f;
            hsv[1] = Math.max(0.52f, hsv[1] * 0.88f);
            hsv[2] = Math.max(0.82f, hsv[2]);
            colors.add(Color.HSVToColor(hsv));
        }
        // The result always has exactly three colours, since selection stops at three and the fill
        // loop reaches three.
        Collection<?> selectedColors = CollectionsKt.take(colors, 3);
        int[] palette = new int[selectedColors.size()];
        int paletteIndex = 0;
        for (Object color : selectedColors) palette[paletteIndex++] = ((Number) color).intValue();
        return new VideoPalette(palette);
    }

    /**
     * Returns text unchanged if it fits. Otherwise it drops one trailing character at a time until
     * the text plus "…" fits or only two characters remain, so the result can still be wider than
     * width.
     */
    public static String ellipsize(Paint paint, String text, float width) {
        if (paint.measureText(text) <= width) return text;
        String result = text;
        while (result.length() > 2 && paint.measureText(result + "…") > width) {
            int newLength = result.length() - 1;
            if (newLength < 0) newLength = 0;
            result = StringsKt.take(result, newLength);
        }
        return result + "…";
    }

}
