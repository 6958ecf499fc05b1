/*
 * Holds one block of PCM bytes together with its presentation time in microseconds, a flags value
 * and a read offset into the bytes that starts at 0.
 */
package app.audio;


import java.util.Arrays;

public final class PcmChunk {
    public final byte[] bytes;

    public final long presentationTimeUs;

    public final int flags;
    /**
     * offset is the only mutable field and it is part of equals and hashCode, so changing it
     * changes the chunk's hash while it sits in a hash-based collection.
     */
    public int offset;

    public PcmChunk(byte[] bytes, long presentationTimeUs, int flags) {
        this.bytes = bytes;
        this.presentationTimeUs = presentationTimeUs;
        this.flags = flags;
        this.offset = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PcmChunk)) {
            return false;
        }
        PcmChunk pcmChunk = (PcmChunk) o;
        // Arrays.equals compares the bytes by content, not by array identity, so two chunks
        // holding separate but identical arrays are equal.
        if (!Arrays.equals(this.bytes, pcmChunk.bytes)) {
            return false;
        }
        if (this.presentationTimeUs != pcmChunk.presentationTimeUs) {
            return false;
        }
        if (this.flags != pcmChunk.flags) {
            return false;
        }
        return this.offset == pcmChunk.offset;
    }

    @Override
    public int hashCode() {
        // The hash folds bytes, then time, then flags, then offset, with a multiplier of 31.
        return Integer.hashCode(this.offset) + ((Integer.hashCode(this.flags) + ((Long.hashCode(this.presentationTimeUs) + (Arrays.hashCode(this.bytes) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        String bytesText = Arrays.toString(this.bytes);
        int offset = this.offset;
        return "PcmChunk(bytes=" + bytesText + ", presentationTimeUs=" + this.presentationTimeUs + ", flags=" + this.flags + ", offset=" + offset + ")";
    }
}
