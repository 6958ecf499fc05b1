package prefs;

/** Stand-in for DataStore's Preferences.Key: a preference name. */
public final class PrefKey {
    public final String name;

    public PrefKey(String name) {
        this.name = name;
    }
}
