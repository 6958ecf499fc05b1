/*
 * Singleton ApiOptions with no settings: any two instances are equal, and the hash is a constant
 * taken from a fixed array of false and null values.
 */
package app.settings;

import api.ApiOptions;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class EmptySettings implements ApiOptions {

    public static final EmptySettings INSTANCE = new EmptySettings();

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EmptySettings)) {
            return false;
        }
        ((EmptySettings) o).getClass();
        // Every comparison is between null literals, so any EmptySettings passed in is equal to
        // this one.
        return Intrinsics.areEqual((Object) null, null) && Intrinsics.areEqual((Object) null, null) && Intrinsics.areEqual((Object) null, null) && Intrinsics.areEqual((Object) null, null) && Intrinsics.areEqual((Object) null, null);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
