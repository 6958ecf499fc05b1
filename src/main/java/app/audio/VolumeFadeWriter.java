/*
 * Writes an output stream of 16-bit PCM frames. Gaps before each listed frame range are filled
 * with silence, and each range's frames are copied from the source WAV file with a linear gain
 * applied near the range edges. One shared buffer holds both the silence and the copied audio, in
 * steps of up to 4096 frames. WavLayout supplies the data offset and channel count.
 */
package app.audio;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.Pair;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class VolumeFadeWriter implements Function1 {
    /**
     * Frame index at which the output begins; gaps are measured from here.
     */
    public final int firstSample;
    /**
     * Pairs of start and end frame indices, with end exclusive, processed in list order.
     */
    public final ArrayList ranges;
    /**
     * Scratch buffer shared by the silence and copy loops; it must hold at least 4096 frames of
     * bytes.
     */
    public final byte[] buffer;
    public final int bytesPerFrame;
    public final RandomAccessFile output;
    public final WavLayout format;
    public final int fadeInSamples;
    public final int fadeOutSamples;

    public VolumeFadeWriter(int firstSample, ArrayList ranges, byte[] buffer, int bytesPerFrame, RandomAccessFile outWav, WavLayout format, int fadeInSamples, int fadeOutSamples) {
        this.firstSample = firstSample;
        this.ranges = ranges;
        this.buffer = buffer;
        this.bytesPerFrame = bytesPerFrame;
        this.output = outWav;
        this.format = format;
        this.fadeInSamples = fadeInSamples;
        this.fadeOutSamples = fadeOutSamples;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            RandomAccessFile out = (RandomAccessFile) obj;
            Intrinsics.checkNotNullParameter(out, "out");
            Iterator iterator = this.ranges.iterator();
            // position only moves forward. Each range must therefore start at or after the
            // previous range's end for its frames to line up with the source.
            int position = this.firstSample;
            while (iterator.hasNext()) {
                Pair range = (Pair) iterator.next();
                int start = ((Number) range.getFirst()).intValue();
                int end = ((Number) range.getSecond()).intValue();
                byte[] bArr = this.buffer;
                if (position < start) {
                    // The buffer still holds the previous range's samples, so it is cleared once
                    // before any silence is written.
                    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                }
                // Fill the gap before the range with silence.
                while (position < start) {
                    int frames = Math.min(4096, start - position);
                    out.write(bArr, 0, this.bytesPerFrame * frames);
                    position += frames;
                }
                // The byte position of frame start is bytesPerFrame × start + dataOffset, computed
                // as a long to avoid int overflow. For example, 4 × 44100 + 44 = 176444.
                this.output.seek((((long) this.bytesPerFrame) * ((long) start)) + this.format.dataOffset);
                while (position < end) {
                    int frames = Math.min(4096, end - position);
                    int byteCount = frames * this.bytesPerFrame;
                    this.output.readFully(bArr, 0, byteCount);
                    for (int frame = 0; frame < frames; frame++) {
                        int sampleIndex = position + frame;
                        // Gain ramps up after the range start and down toward its end.
                        float gain = Math.min(start > 0 ? ((float) ((sampleIndex - start) + 1)) / this.fadeInSamples : 1.0f, end < this.fadeOutSamples ? ((float) (end - sampleIndex)) / this.fadeInSamples : 1.0f);
                        // Frames whose gain is 1.0 or more are copied unchanged. For example, with
                        // start 100 and fadeInSamples 50, frame 100 gets a gain of 1/50 = 0.02 and
                        // frame 149 reaches 1.0.
                        if (!(gain >= 1.0f)) {
                            int channel = 0;
                            while (channel < this.format.channelCount) {
                                int byteIndex = channel * 2 + (frame * this.bytesPerFrame);
                                // Each sample is two bytes, low byte first, read as a signed
                                // short. For example, bytes 0x34 then 0x12 give 0x1234.
                                int sample = byteIndex >= 0 && byteIndex + 1 < bArr.length ? (short) ((bArr[byteIndex] & 255) | (bArr[byteIndex + 1] << 8)) : (short) 0;
                                int scaled = MathKt.roundToInt(sample * gain);
                                if (byteIndex >= 0 && byteIndex + 1 < bArr.length) {
                                    // Scaling by a gain below 1 stays in range, but the clamp
                                    // keeps the result within 16-bit bounds before it is written
                                    // back low byte first.
                                    int clamped = RangesKt.coerceIn(scaled, -32768, 32767);
                                    bArr[byteIndex] = (byte) (clamped & 255);
                                    bArr[byteIndex + 1] = (byte) ((clamped >> 8) & 255);
                                }
                                channel++;
                            }
                        }
                    }
                    out.write(bArr, 0, byteCount);
                    position += frames;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked I/O exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
