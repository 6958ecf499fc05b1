/*
 * Extends j with fixed values for g and d, and a linear conversion in a.
 */
package j1;

import Q0.j;

public final class a_2 extends j implements f_2 {
    public final int h;
    public final long i;

    public a_2(long firstFrameOffsetInBytes, long finalFrameOffsetInBytes, int maxPacketSize, int averageBitrate, boolean canSeekToRandomByteOffset) {
        super(firstFrameOffsetInBytes, finalFrameOffsetInBytes, maxPacketSize, averageBitrate, canSeekToRandomByteOffset);
        this.h = maxPacketSize;
        // Both branches yield the same value, so i always equals firstFrameOffsetInBytes, -1
        // included.
        this.i = (firstFrameOffsetInBytes == -1L) ? -1L : firstFrameOffsetInBytes;
    }

    @Override
    public final long a(long timeUs) {
        // Clamps the argument minus b at zero, then scales by 8,000,000 over e: with b 200, e
        // 128,000 and argument 1,000, 800 × 8,000,000 / 128,000 = 50,000.
        return Math.max(0L, timeUs - this.b) * 8000000L / this.e;
    }

    @Override
    public final long d() {
        return i;
    }

    @Override
    public final int g() {
        return h;
    }
}
