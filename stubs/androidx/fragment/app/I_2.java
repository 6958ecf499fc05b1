package androidx.fragment.app;

import android.app.SharedElementCallback;

/** Stand-in for AndroidX's Fragment: its shared element callback for entering. */
public class I_2 {
    public SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
