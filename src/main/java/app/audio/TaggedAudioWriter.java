/*
 * Copies `file` into the given stream. A WAV file is copied unchanged. Otherwise the file is
 * treated as MP3: its first 10 bytes are checked for an ID3 header, and when `rewriteTags` is set
 * or no header exists, a tag built from `tagSource` is written first. If both a new non-empty tag
 * and an old header are present, the old tag is skipped by moving the channel past it before
 * copying. The input stream is closed on both success and failure.
 */
package app.audio;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import tags.Id3Tags;

public final class TaggedAudioWriter implements Function1 {
    public final boolean isWav;
    public final File file;
    public final MixMetadata tagSource;
    public final boolean rewriteTags;

    public TaggedAudioWriter(boolean isWav, final File file, final MixMetadata audioMixParams, final boolean rewriteTags) {
        this.isWav = isWav;
        this.file = file;
        this.tagSource = audioMixParams;
        this.rewriteTags = rewriteTags;
    }

    @Override
    public final Object invoke(final Object o) {
        try {
            final OutputStream out = (OutputStream) o;
            Intrinsics.checkNotNullParameter(out, "out");
            final File file = this.file;
            if (!this.isWav) {
                final MixMetadata tagSource = this.tagSource;
                final FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    final ByteBuffer allocate = ByteBuffer.allocate(10);
                    // This keeps reading until 10 bytes are in or a read returns nothing, so a
                    // file shorter than 10 bytes leaves position below 10 and counts as untagged.
                    while (allocate.hasRemaining() && fileInputStream.getChannel().read(allocate) > 0) {}
                    final byte[] array = allocate.array();
                    // A complete 10-byte header starting with "ID3"
                    final boolean b = allocate.position() == 10 && array[0] == 73 && array[1] == 68 && array[2] == 51;
                    final boolean rewriteTags = this.rewriteTags;
                    // `size` is the offset from which original bytes are copied. At 0 the whole
                    // file, including any old tag, is kept.
                    long size = 0L;
                    if (rewriteTags || !b) {
                        final byte[] buildTag = Id3Tags.buildTag(tagSource);
                        // An empty new tag, or a file with no old header, leaves `size` at 0, so
                        // nothing is skipped.
                        if (buildTag.length != 0 && b) {
                            parsed: {
                                invalid: {
                                    // Only ID3 major versions 2 to 4 are parsed; any other version
                                    // byte leads to "Invalid ID3 header".
                                    if (2 <= array[3] && array[3] < 5) {
                                        final IntProgression iterable = new IntRange(6, 9);
                                        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                                            final Iterator iterator = iterable.iterator();
                                            while (((IntIterator) iterator).hasNext()) {
                                                // Size bytes are synchsafe: the high bit must be clear
                                                if (array[((IntIterator) iterator).nextInt()] < 0) {
                                                    break invalid;
                                                }
                                            }
                                        }
                                        int n2 = 0;
                                        for (int i = 6; i < 10; ++i) {
                                            // Each size byte adds 7 bits. For example, bytes 0, 0,
                                            // 2, 1 give (2 << 7) | 1 = 257.
                                            n2 = (n2 << 7 | array[i]);
                                        }
                                        // Only version 4 honours the footer flag, bit 0x10 of the
                                        // flags byte, which adds 10 more bytes to skip.
                                        final boolean hasFooter = array[3] == 4 && (array[5] & 0x10) != 0x0;
                                        // Header plus body plus optional footer gives the skip
                                        // length: a size of 257 with no footer skips 267 bytes.
                                        final long n4 = n2 + 10L + (long) (hasFooter ? 10 : 0);
                                        // A tag that reaches or passes the end of the file,
                                        // leaving no audio after it, is rejected.
                                        if (n4 >= fileInputStream.getChannel().size()) {
                                            throw new IOException("Truncated tagged MP3");
                                        }
                                        size = n4;
                                        break parsed;
                                    }
                                }
                                // This is reached when the version is out of range or any size
                                // byte has its high bit set.
                                throw new IOException("Invalid ID3 header");
                            }
                        }
                        // The new tag goes out before the seek and copy, so it replaces the
                        // skipped old tag at the front of the output.
                        out.write(buildTag);
                    }
                    // Moving the channel also moves the FileInputStream that shares it, so the
                    // copy starts right after the old tag.
                    fileInputStream.getChannel().position(size);
                    ByteStreamsKt.copyTo(fileInputStream, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Throwable failure) {
                    CloseableKt.closeFinally(fileInputStream, failure);
                    throw failure;
                }
                fileInputStream.close();
                return Unit.INSTANCE;
            }
            // The WAV path ignores tagSource and rewriteTags and copies the file byte for byte.
            final FileInputStream fileInputStream2 = new FileInputStream(file);
            try {
                ByteStreamsKt.copyTo(fileInputStream2, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } catch (Throwable failure) {
                CloseableKt.closeFinally(fileInputStream2, failure);
                throw failure;
            }
            fileInputStream2.close();
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
