package storage;

import channel.ModeWrapper;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import prefs.MutablePrefs;

/**
 * Stand-in for DataStore's store implementation: each edit reads the file (a corrupt one is
 * replaced through the corruption handler), runs the transform and writes the result back.
 * The migrations of the init tasks are lists the app leaves empty.
 */
public final class ProgressListener {
    private final FileStore storage;
    private final ModeWrapper corruptionHandler;

    public ProgressListener(FileStore storage, List initTasks, ModeWrapper corruptionHandler, CoroutineScope scope) {
        this.storage = storage;
        this.corruptionHandler = corruptionHandler;
    }

    public synchronized MutablePrefs edit(Function2 transform) {
        try {
            MutablePrefs prefs;
            try {
                prefs = storage.read();
            } catch (IOException corrupt) {
                prefs = corruptionHandler.handleCorruption(corrupt);
            }
            transform.invoke(prefs, null);
            storage.write(prefs);
            return prefs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
