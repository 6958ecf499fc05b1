/*
 * Holds one of several small callbacks, chosen by `kind`, each acting on an untyped `target`. Kind
 * 0 copies the target File into the given OutputStream, kind 1 reports a failure's text to a
 * ChannelHolder's sink, and kind 2 writes the target string into the given MutablePrefs. Any other
 * kind renders one element for a collection's text form. Checked exceptions leave `invoke` through
 * sneakyThrow without being declared.
 */
package app.audio;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.AbstractCollection;
import connection.ChannelHolder;
import kotlin.jvm.functions.Function1;
import prefs.MutablePrefs;
import prefs.PrefKey;
import store.KeyValueStore;
import kotlin.io.CloseableKt;
import kotlin.Unit;

public final class ActionFunction implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * This constructor always sets kind 2, so `str` becomes the target that case 2 casts to
     * String.
     */
    public ActionFunction(final KeyValueStore store, final String str) {
        this.kind = 2;
        this.target = str;
    }

    public ActionFunction(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object o) {
        try {
            switch (this.kind) {
                case 0: {
                    final OutputStream stream = (OutputStream) o;
                    Intrinsics.checkNotNullParameter(stream, "out");
                    final FileInputStream in = new FileInputStream((File) this.target);
                    try {
                        // The input stream is closed on both paths: closeFinally closes it and
                        // keeps the copy failure as the one rethrown, and the normal path closes
                        // it below.
                        ByteStreamsKt.copyTo(in, stream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable failure) {
                        CloseableKt.closeFinally(in, failure);
                        throw failure;
                    }
                    in.close();
                    return Unit.INSTANCE;
                }
                case 1: {
                    final Throwable failure = (Throwable) o;
                    Intrinsics.checkNotNullParameter(failure, "it");
                    final S4.q sink = ((ChannelHolder) this.target).sink;
                    // An unset sink makes this throw UninitializedPropertyAccessException naming
                    // "channel"; the `throw null` after it is never reached.
                    if (sink == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("channel");
                        throw null;
                    }
                    sink.a("connectionFailed", failure.toString(), null);
                    return Unit.INSTANCE;
                }
                case 2: {
                    final MutablePrefs editor = (MutablePrefs) o;
                    final PrefKey key = KeyValueStore.KEY;
                    final String str = (String) this.target;
                    editor.set(key, str);
                    KeyValueStore.put(editor, str);
                    // This case returns null, not Unit like the other cases.
                    return null;
                }
                default: {
                    // Printing the collection itself as "(this Collection)" stops a collection
                    // that contains itself from recursing forever.
                    return ((AbstractCollection) this.target == o) ? "(this Collection)" : String.valueOf(o);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is rethrown
     * unchanged; the return type only lets callers write `throw sneakyThrow(...)`.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
