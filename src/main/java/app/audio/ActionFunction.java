package app.audio;

import android.support.v4.media.session.b_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import checks.AndroidChecks;
import collections.CollectionHolder;
import connection.ChannelHolder;
import functions.Function;
import messaging.MethodSink;
import preferences.Editor;
import preferences.Key;
import store.KeyValueStore;
import streams.MathUtil;
import unit.UnitHolder;

/**
 * Kind 0 copies a file to a stream, 1 reports a connection failure, 2 stores a string through an
 * editor, and any other kind renders a collection element.
 */
public final class ActionFunction implements Function {
    public final int kind;
    public final Object target;

    /**
     * This constructor always gives kind 2 with the string as target; store is not kept.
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
                    AndroidChecks.checkNotNullParameter("out", stream);
                    final FileInputStream in = new FileInputStream((File) this.target);
                    try {
                        b_2.p(in, stream);
                    } catch (Throwable failure) {
                        MathUtil.closeFinally(in, failure);
                        throw failure;
                    }
                    in.close();
                    return UnitHolder.INSTANCE;
                }
                case 1: {
                    final Throwable failure = (Throwable) o;
                    AndroidChecks.checkNotNullParameter("it", failure);
                    final MethodSink sink = ((ChannelHolder) this.target).sink;
                    if (sink == null) {
                        AndroidChecks.throwUninitialized("channel");
                        throw null;
                    }
                    // Only the failure's toString text is sent, not the throwable itself.
                    sink.invoke("connectionFailed", failure.toString(), null);
                    return UnitHolder.INSTANCE;
                }
                case 2: {
                    final Editor editor = (Editor) o;
                    final Key key = KeyValueStore.KEY;
                    final String str = (String) this.target;
                    editor.put(key, str);
                    KeyValueStore.put(editor, str);
                    return null;
                }
                default: {
                    // If a collection contains itself, the element prints as a placeholder, which
                    // avoids endless recursion in toString.
                    return ((CollectionHolder) this.target == o) ? "(this Collection)" : String.valueOf(o);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
