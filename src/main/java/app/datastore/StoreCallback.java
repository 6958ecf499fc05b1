package app.datastore;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import prefs.MutablePrefs;

/**
 * Callbacks of a SettingsStore's preference store. Kind 0 gives the empty preferences that
 * replace a corrupt file; kind 1 gives the store's migrations, of which there are none.
 */
public final class StoreCallback implements Function1 {
    public final SettingsStore store;
    public final int kind;

    public StoreCallback(SettingsStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.kind == 0) {
            return new MutablePrefs();
        }
        return CollectionsKt.emptyList();
    }
}
