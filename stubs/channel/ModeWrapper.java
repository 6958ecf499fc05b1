package channel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import prefs.MutablePrefs;
import storage.ProgressListener;

/**
 * Stand-in for DataStore's wrappers: kind 9 a ReplaceFileCorruptionHandler around a producer of
 * new data, kind 11 a DataStore of preferences over another store.
 */
public final class ModeWrapper {
    public final Object target;
    public final int kind;

    public ModeWrapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Kind 9: the data that replaces a corrupt file. */
    public MutablePrefs handleCorruption(Throwable error) {
        return (MutablePrefs) ((Function1) target).invoke(error);
    }

    /** Kind 11: DataStore.edit, the transform edits the stored preferences, which are kept. */
    public MutablePrefs edit(Function2 transform) {
        return target instanceof ModeWrapper ? ((ModeWrapper) target).edit(transform) : ((ProgressListener) target).edit(transform);
    }
}
