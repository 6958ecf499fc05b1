/*
 * Writes an MP3 to the given stream as a single sequence. First comes an ID3 tag built from
 * `header`, then the audio that AudioEngineChannel.encodeMp3 produces from `input` under `name`.
 */
package app.audio;

import java.io.File;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import tags.Id3Tags;

public final class HeaderedFileWriter implements Function1 {
    public final MixMetadata header;
    public final AudioEngineChannel owner;
    public final String name;
    public final File input;

    public HeaderedFileWriter(final MixMetadata header, final AudioEngineChannel owner, final String name, final File input) {
        this.header = header;
        this.owner = owner;
        this.name = name;
        this.input = input;
    }

    @Override
    public final Object invoke(final Object o) {
        try {
            final OutputStream out = (OutputStream) o;
            Intrinsics.checkNotNullParameter(out, "out");
            // The tag is written before encoding starts so that it sits at the front of the
            // output, ahead of any audio bytes.
            out.write(Id3Tags.buildTag(this.header));
            AudioEngineChannel.encodeMp3(this.name, this.input, out);
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // Checked IO failures from writing or encoding are rethrown unchanged but undeclared.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
