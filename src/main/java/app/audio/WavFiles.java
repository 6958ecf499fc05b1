package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/** The app's 16-bit PCM WAV helpers. */
public final class WavFiles {
    /**
     * Reads the layout of a 16-bit PCM WAV, walking its chunks from "fmt " to "data". A data chunk
     * that claims more than the file holds is cut to the file's end.
     */
    public static WavLayout readLayout(RandomAccessFile file) throws IOException {
        file.seek(0);
        byte[] head = new byte[12];
        file.readFully(head);
        if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
        int channels = 0;
        int sampleRate = 0;
        byte[] chunk = new byte[16];
        while (true) {
            file.readFully(chunk, 0, 8);
            String id = new String(chunk, 0, 4, "US-ASCII");
            long size = readLittleEndian(chunk, 4, 4) & 0xFFFFFFFFL;
            long body = file.getFilePointer();
            if (id.equals("fmt ")) {
                file.readFully(chunk, 0, 16);
                if (readLittleEndian(chunk, 0, 2) != 1 || readLittleEndian(chunk, 14, 2) != 16) {
                    throw new IOException("Only 16-bit PCM WAV is supported");
                }
                channels = readLittleEndian(chunk, 2, 2);
                sampleRate = readLittleEndian(chunk, 4, 4);
            } else if (id.equals("data")) {
                if (channels <= 0) {
                    throw new IOException("WAV data before its format");
                }
                long bytes = Math.min(size, file.length() - body);
                return new WavLayout(sampleRate, channels, body, (int) (bytes / (channels * 2L)));
            }
            // Chunks are padded to an even size
            file.seek(body + size + (size & 1));
        }
    }

    private static int readLittleEndian(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 255);
        }
        return value;
    }

    /** Writes the 44-byte header of a 16-bit PCM WAV holding pcmBytes of data. */
    public static void writeHeader(RandomAccessFile out, long pcmBytes, int sampleRate, int channels) throws IOException {
        byte[] header = new byte[44];
        put(header, 0, 0x46464952); // "RIFF"
        put(header, 4, (int) (pcmBytes + 36));
        put(header, 8, 0x45564157); // "WAVE"
        put(header, 12, 0x20746d66); // "fmt "
        put(header, 16, 16);
        put(header, 20, 1 | (channels << 16));
        put(header, 24, sampleRate);
        put(header, 28, sampleRate * channels * 2);
        put(header, 32, channels * 2 | (16 << 16));
        put(header, 36, 0x61746164); // "data"
        put(header, 40, (int) pcmBytes);
        out.write(header);
    }

    private static void put(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** One sample in -1..1. A channel the audio lacks reads its last channel (mono to both). */
    public static float sampleAt(PcmAudio audio, int frame, int channel) {
        int at = frame * audio.bytesPerFrame + Math.min(channel, audio.channelCount - 1) * 2;
        return (short) ((audio.pcm[at] & 255) | (audio.pcm[at + 1] << 8)) / 32768.0f;
    }

    /**
     * Mixes the watermark WAV into the WAV at start frames spread evenly over the track: one pass
     * for each started 30 seconds, each faded in and out over 50 ms.
     */
    public static void mixWatermark(File wav, File output, File watermark, float gain) throws IOException {
        PcmAudio mark;
        try (RandomAccessFile in = new RandomAccessFile(watermark, "r")) {
            WavLayout layout = readLayout(in);
            byte[] pcm = new byte[layout.frames * layout.bytesPerFrame];
            in.seek(layout.dataOffset);
            in.readFully(pcm);
            mark = new PcmAudio(layout.sampleRate, layout.channelCount, layout.bytesPerFrame, pcm);
        }
        try (RandomAccessFile in = new RandomAccessFile(wav, "r"); RandomAccessFile out = new RandomAccessFile(output, "rw")) {
            WavLayout layout = readLayout(in);
            int window = (int) ((long) mark.pcm.length / mark.bytesPerFrame * layout.sampleRate / mark.sampleRate);
            int count = 1 + layout.frames / (layout.sampleRate * 30);
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                starts.add((int) (Math.max(0L, layout.frames - window) * (2 * i + 1) / (2 * count)));
            }
            in.seek(layout.dataOffset);
            out.setLength(0);
            writeHeader(out, (long) layout.frames * layout.bytesPerFrame, layout.sampleRate, layout.channelCount);
            new PcmGainWriter(layout, in, new byte[4096 * layout.bytesPerFrame], layout.bytesPerFrame, starts, window, layout.sampleRate / 20, mark, gain).invoke(out);
        }
    }

    /**
     * Writes a WAV as long as the input that keeps only the given intervals (pairs of seconds),
     * fading in and out at their inner edges over fadeMillis, and is silent elsewhere.
     */
    public static void keepIntervals(File input, File output, ArrayList intervals, int fadeMillis) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(input, "r"); RandomAccessFile out = new RandomAccessFile(output, "rw")) {
            WavLayout layout = readLayout(in);
            // Frame ranges in ascending order, overlapping ones joined
            ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<>();
            List<Pair<Double, Double>> sorted = new ArrayList<>(intervals);
            sorted.sort((a, b) -> Double.compare(a.getFirst(), b.getFirst()));
            for (Pair<Double, Double> interval : sorted) {
                int start = (int) Math.min(layout.frames, Math.round(interval.getFirst() * layout.sampleRate));
                int end = (int) Math.min(layout.frames, Math.round(interval.getSecond() * layout.sampleRate));
                Pair<Integer, Integer> last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
                if (last != null && start <= last.getSecond()) {
                    ranges.set(ranges.size() - 1, new Pair<>(last.getFirst(), Math.max(end, last.getSecond())));
                } else if (start < end) {
                    ranges.add(new Pair<>(start, end));
                }
            }
            out.setLength(0);
            writeHeader(out, (long) layout.frames * layout.bytesPerFrame, layout.sampleRate, layout.channelCount);
            int fade = Math.max(1, (int) ((long) fadeMillis * layout.sampleRate / 1000));
            new VolumeFadeWriter(0, ranges, new byte[4096 * layout.bytesPerFrame], layout.bytesPerFrame, in, layout, fade, layout.frames).invoke(out);
            // Silence after the last kept range
            long rest = (long) (layout.frames - (ranges.isEmpty() ? 0 : ranges.get(ranges.size() - 1).getSecond())) * layout.bytesPerFrame;
            byte[] silence = new byte[8192];
            for (; rest > 0; rest -= silence.length) {
                out.write(silence, 0, (int) Math.min(rest, silence.length));
            }
        }
    }
}
