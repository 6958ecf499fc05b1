package f;

import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for AndroidX's ActivityResultRegistry: keys by request code, callbacks by key, results kept until taken. */
public abstract class h_2 {
    public final Map<Integer, String> a_3 = new HashMap<>(); // key of each request code
    public final Map<String, e_2> e = new HashMap<>(); // callback of each key
    public final Map<String, Object> f = new HashMap<>(); // parsed results no callback took yet
    public final Map<String, Object> g = new HashMap<>(); // raw results no callback took yet
    public final List<String> d = new ArrayList<>(); // keys launched and not answered

    /** dispatchResult(requestCode, resultCode, data): to the key's callback if it was launched, else kept. */
    public final void a(int requestCode, int resultCode, Intent data) {
        String key = a_3.get(requestCode);
        if (key == null) {
            return;
        }
        Instrumentation.ActivityResult result = new Instrumentation.ActivityResult(resultCode, data);
        e_2 entry = e.get(key);
        if (entry != null && entry.a != null && d.remove(key)) {
            entry.a.a(result);
        } else {
            f.remove(key);
            g.put(key, result);
        }
    }
}
