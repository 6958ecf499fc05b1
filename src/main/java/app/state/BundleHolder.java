/*
 * Wraps a single Android Bundle in a holder with a final field.
 */
package app.state;

import android.os.Bundle;

public final class BundleHolder {
    public final Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }
}
