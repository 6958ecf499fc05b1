package store;

import prefs.MutablePrefs;
import prefs.PrefKey;

/** Stand-in for a DataStore-backed value store: its key and the value it last wrote. */
public final class KeyValueStore {
    public static final PrefKey KEY = new PrefKey("value");
    public static volatile String current;

    public static void put(MutablePrefs prefs, String value) {
        current = value;
    }
}
