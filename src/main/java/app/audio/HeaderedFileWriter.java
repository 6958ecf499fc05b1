package app.audio;

import java.io.File;
import java.io.OutputStream;

import checks.AndroidChecks;
import functions.Function;
import tags.Id3Tags;
import unit.UnitHolder;

/**
 * Writes a freshly built ID3 tag and then the encoded MP3 of input. The tag has to go first so
 * that it heads the stream.
 */
public final class HeaderedFileWriter implements Function {
    public final AudioMixParams header;
    public final AudioEngineChannel owner;
    public final String name;
    public final File input;

    public HeaderedFileWriter(final AudioMixParams header, final AudioEngineChannel owner, final String name, final File input) {
        this.header = header;
        this.owner = owner;
        this.name = name;
        this.input = input;
    }

    @Override
    public final Object invoke(final Object o) {
        try {
            final OutputStream out = (OutputStream) o;
            AndroidChecks.checkNotNullParameter("out", out);
            out.write(Id3Tags.buildTag(this.header));
            AudioEngineChannel.encodeMp3(this.name, this.input, out);
            return UnitHolder.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
