/*
 * Orders items in one of two ways, chosen by `kind`. Kind 0 sorts Integer indices into a
 * ColorBucket array by the buckets' scores. Other kinds sort MaterialButtons by field `w`, then by
 * pressed state, then by position in the parent toggle group.
 */
package app.audio;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrderComparator implements Comparator {
    public final int kind;
    public final Object target;

    public ButtonOrderComparator(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(final Object o, final Object o1) {
        switch (this.kind) {
            case 0: {
                // Indices ordered by descending bucket score
                final int intValue = ((Number) o1).intValue();
                final ColorBucket[] buckets = (ColorBucket[]) this.target;
                final Float f = buckets[intValue].score;
                final Float f1 = buckets[((Number) o).intValue()].score;
                // The scores are compared in reverse argument order. For example, with index 0
                // scored 0.2 and index 1 scored 0.8, compare(0, 1) gives 0.8.compareTo(0.2), which
                // is positive, so index 1 sorts first.
                return f == f1 ? 0 : f.compareTo(f1);
            }
            default: {
                final MaterialButton materialButton = (MaterialButton) o;
                final MaterialButton materialButton2 = (MaterialButton) o1;
                // Boolean ordering puts false before true, so a button whose `w` is false sorts
                // ahead of one whose `w` is true.
                int iCompareTo = Boolean.valueOf(materialButton.w).compareTo(Boolean.valueOf(materialButton2.w));
                if (iCompareTo != 0) {
                    return iCompareTo;
                }
                int iCompareTo2 = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
                if (iCompareTo2 != 0) {
                    return iCompareTo2;
                }
                final MaterialButtonToggleGroup parent = (MaterialButtonToggleGroup) this.target;
                // A tie on both flags falls back to child order in the group, so buttons that are
                // equal on both keep their layout order.
                return Integer.valueOf(parent.indexOfChild(materialButton)).compareTo(Integer.valueOf(parent.indexOfChild(materialButton2)));
            }
        }
    }
}
