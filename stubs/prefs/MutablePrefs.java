package prefs;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for DataStore's MutablePreferences: values by key name. */
public final class MutablePrefs {
    public final Map<String, Object> values = new HashMap<>();

    public void set(PrefKey key, Object value) {
        values.put(key.name, value);
    }
}
