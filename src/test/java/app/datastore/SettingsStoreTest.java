/*
 * Checks that SettingsStore keeps edits by store name: values written through updateData or
 * through the data store's edit are read back by a new store of the same name. A store under
 * another name starts empty. read copies the current values out through an update that returns
 * Unit, and the map is already filled when read returns. A corrupt file is read as empty
 * preferences and can then be written over.
 */
package app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.audio.ActionFunction;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.MutablePrefs;
import prefs.PrefKey;
import store.KeyValueStore;

/** A named preference store keeps the edits its updateData runs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The update callback copies the preferences' values into a map, so reading uses the same
     * updateData path as writing.
     */
    private static Map<String, Object> read(SettingsStore store) throws InterruptedException {
        Map<String, Object> seen = new HashMap<>();
        store.updateData(prefs -> {
            seen.putAll(((MutablePrefs) prefs).values);
            return Unit.INSTANCE;
        });
        return seen;
    }

    @Test
    public void editsAreKeptForTheNextStoreOfTheSameName() throws Exception {
        SettingsStore first = new SettingsStore(context, "settings");
        // ActionFunction kind 2 writes its string under the store's key.
        first.updateData(new ActionFunction(null, "fa"));
        // PreferenceKeyUpdate writes its Long through the store's edit.
        first.dataStore.edit(new PreferenceKeyUpdate(new PrefKey("launches"), 3L, null));
        // The kind 2 function also leaves its string in KeyValueStore.current.
        assertEquals("fa", KeyValueStore.current);

        // A new instance of the same name reads what the first instance stored.
        Map<String, Object> back = read(new SettingsStore(context, "settings"));
        assertEquals("fa", back.get(KeyValueStore.KEY.name));
        assertEquals(3L, back.get("launches"));
        // A store under another name sees none of these values.
        assertTrue(read(new SettingsStore(context, "other")).isEmpty());
    }

    @Test
    public void corruptFileIsReplacedByEmptyPreferences() throws Exception {
        // The store named broken keeps its data at datastore/broken.preferences_pb under the files
        // directory, so these bytes are what it reads.
        File file = new File(context.getFilesDir(), "datastore/broken.preferences_pb");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        SettingsStore store = new SettingsStore(context, "broken");
        // Three bytes are not valid preferences; the store reads them as empty rather than
        // failing.
        assertTrue(read(store).isEmpty());
        store.dataStore.edit(new PreferenceKeyUpdate(new PrefKey("n"), 1L, null));
        // The write after recovery replaces the bad file, so a fresh instance reads n back.
        assertEquals(1L, read(new SettingsStore(context, "broken")).get("n"));
    }
}
