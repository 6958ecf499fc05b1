/*
 * Two constant read-only string sets, one of host names and one of app store package names;
 * contains matches whole strings only, so a subdomain is not found.
 */
package app.audio;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class TrustedSources {
    public static final Set trustedHosts = SetsKt.setOf(new String[]{"appmaker.example", "appstudio.example", "cafebazaar.ir", "myket.ir", "play.google.com", "youtube.com", "youtu.be", "instagram.com", "t.me"});
    public static final Set storePackages = SetsKt.setOf(new String[]{"com.farsitel.bazaar", "ir.mservices.market", "com.android.vending"});
}
