package app.audio;

import com.google.crypto.tink.shaded.protobuf.i0_2;

import java.util.Set;

public abstract class TrustedSources {
    /**
     * Entries are exact lowercase host names.
     */
    public static final Set trustedHosts = i0_2.I(new String[]{"appmaker.example", "appstudio.example", "cafebazaar.ir", "myket.ir", "play.google.com", "youtube.com", "youtu.be", "instagram.com", "t.me"});
    /**
     * App package identifiers, kept apart from the host names.
     */
    public static final Set storePackages = i0_2.I(new String[]{"com.farsitel.bazaar", "ir.mservices.market", "com.android.vending"});
}
