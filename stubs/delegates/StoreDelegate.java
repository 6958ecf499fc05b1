package delegates;

import channel.ModeWrapper;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/** Stand-in for DataStore's preferencesDataStore delegate: the store's name and its one instance. */
public final class StoreDelegate {
    public final String name;
    public final Object lock = new Object();
    public volatile ModeWrapper instance;

    public StoreDelegate(String name, ModeWrapper corruptionHandler, Function1 produceMigrations, CoroutineScope scope) {
        this.name = name;
    }
}
