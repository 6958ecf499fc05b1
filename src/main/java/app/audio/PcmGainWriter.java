/*
 * Mixes a PCM clip into 16-bit little-endian WAV sample data while copying it from one
 * RandomAccessFile to another, in chunks of up to 4096 frames. Each pass reads a chunk into the
 * shared buffer and overlays the clip wherever a window from startFrames meets that chunk. It then
 * writes the whole chunk to the output file. The overlay is resampled by linear interpolation and
 * scaled by gain and a fade envelope, and the original sample is lowered a little beneath it.
 * Reads start at the source file's current pointer, so it must already sit on the first frame.
 */
package app.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import java.io.RandomAccessFile;
import java.util.List;

public final class PcmGainWriter implements Function1 {
    public final WavLayout layout;
    public final RandomAccessFile file;
    /**
     * Must hold at least 4096 times frameBytes bytes, or readFully throws
     * IndexOutOfBoundsException on a full chunk.
     */
    public final byte[] buffer;
    public final int frameBytes;
    public final List startFrames;
    public final int windowFrames;
    public final int fadeFrames;
    public final PcmAudio audio;
    public final float gain;

    public PcmGainWriter(WavLayout layout, RandomAccessFile file, byte[] buffer, int frameBytes, List startFrames, int windowFrames, int fadeFrames, PcmAudio audio, float gain) {
        this.layout = layout;
        this.file = file;
        this.buffer = buffer;
        this.frameBytes = frameBytes;
        this.startFrames = startFrames;
        this.windowFrames = windowFrames;
        this.fadeFrames = fadeFrames;
        this.audio = audio;
        this.gain = gain;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            final RandomAccessFile out = (RandomAccessFile) obj;
            Intrinsics.checkNotNullParameter(out, "out");
            int i = 0;
            while (true) {
                WavLayout layout = this.layout;
                int frames = layout.frames;
                if (i >= frames) {
                    return Unit.INSTANCE;
                }
                // Frames are processed in chunks of at most 4096
                int chunkFrames = Math.min(4096, frames - i);
                int frameBytes = this.frameBytes;
                int chunkBytes = chunkFrames * frameBytes;
                byte[] buffer = this.buffer;
                this.file.readFully(buffer, 0, chunkBytes);
                for (Number number : (List<Number>) this.startFrames) {
                    int start = number.intValue();
                    // Shortens a window that would run past the last frame: with 1000 frames,
                    // start 900 and windowFrames 300, length is 100.
                    int length = Math.min(this.windowFrames, frames - start);
                    int frame = Math.max(i, start);
                    // frame and end bound the overlap of the window and the current chunk; when
                    // they don't meet, the loop below does not run.
                    int end = Math.min(i + chunkFrames, start + length);
                    while (frame < end) {
                        int offset = frame - start;
                        float fade = this.fadeFrames;
                        // Ramps up over the first fadeFrames and down over the last ones. With
                        // fadeFrames 100 and length 1000, offset 0 gives 0.01, offset 500 gives 1,
                        // and offset 999 gives 0.01. A fadeFrames of 0 gives 1 everywhere, since
                        // both quotients become positive infinity.
                        float envelope = Math.min(1.0f, Math.min((offset + 1) / fade, (length - offset) / fade));
                        for (int channel = 0; channel < layout.channelCount; channel++) {
                            // Samples are interleaved 2-byte values, and the position counts from
                            // the chunk start, not from the window.
                            int bytePos = (channel * 2) + ((frame - i) * frameBytes);
                            int sample = 0;
                            if (bytePos >= 0 && bytePos + 1 < buffer.length) {
                                // The low byte is masked but the high byte keeps its sign, which
                                // yields a signed 16-bit value: bytes 0x00, 0x80 give -32768.
                                sample = (buffer[bytePos] & 255) | (buffer[bytePos + 1] << 8);
                            }
                            float dry = sample / 32768.0f;
                            int audioFrames = this.audio.pcm.length / this.audio.bytesPerFrame;
                            float wet = 0.0f;
                            if (audioFrames > 0) {
                                // Linear interpolation between neighbouring source frames
                                double sourcePos = (double) this.audio.sampleRate * offset / layout.sampleRate;
                                int floor = (int) sourcePos;
                                // Past the end of the clip, wet stays 0, so the rest of the window
                                // is only ducked.
                                if (floor < audioFrames) {
                                    int second = Math.min(floor + 1, audioFrames - 1);
                                    float amount = WavFiles.sampleAt(this.audio, floor, channel);
                                    wet = amount + (((float) (sourcePos - floor)) * (WavFiles.sampleAt(this.audio, second, channel) - amount));
                                }
                            }
                            // At full envelope the original sample keeps 92% of its level.
                            float duck = dry * (1.0f - (0.08f * envelope));
                            // The sum is clamped to -1..1 before scaling, so 1.0 becomes 32767 and
                            // -1.0 becomes -32767.
                            int mixed = MathKt.roundToInt(RangesKt.coerceIn((wet * this.gain * envelope) + duck, -1.0f, 1.0f) * 32767.0f);
                            if (bytePos >= 0) {
                                if (bytePos + 1 < buffer.length) {
                                    int value = RangesKt.coerceIn(mixed, -32768, 32767);
                                    buffer[bytePos] = (byte) (value & 255);
                                    buffer[bytePos + 1] = (byte) ((value >> 8) & 255);
                                }
                            }
                        }
                        frame++;
                    }
                }
                // Every chunk is written, whether or not any window touched it.
                out.write(buffer, 0, chunkBytes);
                i += chunkFrames;
            }
        } catch (Throwable thrown) {
            // Passes IOException and other checked exceptions through the Function1 signature
            // without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
