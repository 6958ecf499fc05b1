package storage;

import factories.KindTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import prefs.MutablePrefs;

/** Stand-in for DataStore's file storage: preferences serialized to the produced file. */
public final class FileStore {
    private final KindTask produceFile;

    public FileStore(KindTask produceFile) {
        this.produceFile = produceFile;
    }

    public MutablePrefs read() throws IOException {
        File file = produceFile.invoke();
        MutablePrefs prefs = new MutablePrefs();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                prefs.values.putAll((Map) in.readObject());
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IOException(e);
            }
        }
        return prefs;
    }

    public void write(MutablePrefs prefs) throws IOException {
        File file = produceFile.invoke();
        file.getParentFile().mkdirs();
        // This stub writes the file in place, while DataStore writes a temporary file and renames
        // it over the old one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new HashMap<>(prefs.values));
        }
    }
}
