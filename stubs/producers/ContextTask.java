package producers;

import android.content.Context;
import delegates.StoreDelegate;
import java.io.File;

/** Stand-in for preferencesDataStoreFile (kind 2): files/datastore/NAME.preferences_pb. */
public final class ContextTask {
    private final Context context;
    private final StoreDelegate delegate;

    public ContextTask(Context context, int kind, StoreDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public File invoke() {
        // DataStore takes filesDir from the application context, while this stub takes it from the
        // given context.
        return new File(context.getFilesDir(), "datastore/" + delegate.name + ".preferences_pb");
    }
}
