package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndroidX's SpecialEffectsController.Operation: a fragment's change, done when its effects are. */
public final class F0_2 {
    public final I_2 c; // the fragment
    public final List<Object> effects = new ArrayList<>();
    public boolean complete;

    public F0_2(I_2 fragment) {
        this.c = fragment;
    }

    /** completeEffect */
    public void c(Object effect) {
        if (effects.remove(effect) && effects.isEmpty()) {
            complete = true;
        }
    }
}
