/*
 * Answers method calls arriving on a channel that the constructor registers. With kind 1 it uses
 * the promo-actions channel name; with any other kind it uses the market-review name. onMethodCall
 * branches on kind again. Kind 0 answers store-review queries. Any other kind serves launchIntent,
 * which turns a map of string arguments into either a VIEW intent or a text-only SEND intent,
 * checks it against TrustedSources, and starts it from the activity. Each path that returns
 * reports exactly one success, error or notImplemented to the callback.
 */
package app.audio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;


import channel.Callback;


import ir.fensanor.app.MainActivity;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import S4.o_2;
import S4.n_2;
import S4.q;

public final class PlatformIntentHandler implements o_2 {

    /**
     * Source of the package name, and the component that starts every intent this handler builds.
     */
    public final MainActivity activity;
    public final q channel;
    /** 1 serves the promo actions channel, anything else the market review channel. */
    public final int kind;


    @Override
    public final void onMethodCall(n_2 call, Callback result) {
        // Kind 0 handles the review methods; every other kind value handles launchIntent.
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(call, "call");
                // The method name is matched by hash code first and then confirmed with equals,
                // because different strings can share a hash code.
                String str = call.a;
                if (str != null) {
                    switch (str.hashCode()) {
                        case -141008091:
                            if (str.equals("requestInAppReview")) {
                                // In-app review is not offered here; the caller always receives
                                // false.
                                result.success(Boolean.FALSE);
                                return;
                            }
                            break;
                        case 588938991:
                            if (str.equals("openStoreReview")) {
                                MainActivity activity = this.activity;
                                String packageName = activity.getPackageName();
                                // Opens this app's details page through an EDIT intent limited to
                                // the store app's package. If that fails with
                                // ActivityNotFoundException or SecurityException, it falls back to
                                // a web page on the store's site. The result is true if either
                                // intent starts and false only when both fail; other exceptions
                                // are not caught.
                                Intent intent = new Intent("android.intent.action.EDIT", Uri.parse("bazaar://details?id=" + packageName)).setPackage("com.farsitel.bazaar");
                                Intrinsics.checkNotNull(intent);
                                Boolean valueOf = Boolean.TRUE;
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException | SecurityException e) {
                                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://cafebazaar.ir/app/" + packageName));
                                    try {
                                        activity.startActivity(intent2);
                                    } catch (ActivityNotFoundException | SecurityException e2) {
                                        valueOf = Boolean.FALSE;
                                    }
                                }
                                result.success(valueOf);
                                return;
                            }
                            break;
                        case 614709042:
                            if (str.equals("getMarket")) {
                                // Always reports the same fixed market identifier.
                                result.success("bazaar");
                                return;
                            }
                            break;
                    }
                }
                // A null method name or any unmatched name ends here.
                result.notImplemented();
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.a, "launchIntent")) {
                    result.notImplemented();
                    return;
                }
                // The arguments must be a Map; null or any other type becomes null here and is
                // reported as an invalid-arguments error.
                Object obj = call.b;
                if (!(obj instanceof Map)) {
                    obj = null;
                }
                Map map = (Map) obj;
                if (map == null) {
                    result.error("invalid_args", "Intent arguments must be a map", null);
                    return;
                }
                // getStringArg trims the value, so a missing, blank or whitespace-only action
                // falls back to VIEW.
                String action = PlatformIntentHandler.getStringArg("action", map);
                if (StringsKt.isBlank(action)) {
                    action = "android.intent.action.VIEW";
                }
                Intent intent = null;
                if (action.equals("android.intent.action.VIEW")) {
                    // VIEW refuses component, component_name, categories and extras before it
                    // looks at the URL at all.
                    if (getStringArg("component", map).length() > 0 || getStringArg("component_name", map).length() > 0 || map.get("categories") != null || map.get("extras") != null) {
                        result.error("unsafe_intent", "Components, categories and extras are not accepted for VIEW", null);
                        return;
                    }
                    // A missing data entry becomes an empty string before it is parsed.
                    Uri uri = Uri.parse(getStringArg("data", map));
                    String uriHost = uri.getHost();
                    // Lower-casing with Locale.ROOT makes host and scheme comparisons
                    // case-insensitive and independent of the device locale. A missing host
                    // becomes an empty string.
                    String hostLower = uriHost != null ? uriHost.toLowerCase(Locale.ROOT) : null;
                    String host = hostLower == null ? "" : hostLower;
                    String scheme = uri.getScheme();
                    String schemeLower = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                    // Only https URLs with no user-info part before the host are checked against
                    // the host list; anything else leaves intent null and ends in an error.
                    if (Intrinsics.areEqual(schemeLower, "https") && uri.getUserInfo() == null) {
                        Set set = TrustedSources.trustedHosts;
                        if (set == null || !set.isEmpty()) {
                            Iterator it = set.iterator();
                            while (it.hasNext()) {
                                String trustedHost = (String) it.next();
                                // The host must be an approved host or one of its subdomains.
                                if (!host.equals(trustedHost) && !StringsKt.endsWith(host, "." + trustedHost, false)) {
                                    continue;
                                }
                                // The package comes from "package", or from "package_name" when
                                // the first is blank. An empty result means no package is set on
                                // the intent; a non-empty one must be in
                                // TrustedSources.storePackages.
                                String stringArg = getStringArg("package", map);
                                if (StringsKt.isBlank(stringArg)) {
                                    stringArg = PlatformIntentHandler.getStringArg("package_name", map);
                                }
                                if (stringArg.length() > 0 && !TrustedSources.storePackages.contains(stringArg)) {
                                    result.error("unsafe_package", "The requested package is not approved", null);
                                    return;
                                }
                                intent = new Intent("android.intent.action.VIEW", uri);
                                if (stringArg.length() > 0) {
                                    intent.setPackage(stringArg);
                                }
                                // The loop stops at the first matching host, so at most one intent
                                // is built.
                                break;
                            }
                        }
                    }
                    if (intent == null) {
                        result.error("unsafe_url", "Promo links must use HTTPS on an approved host", null);
                        return;
                    }
                } else {
                    if (!action.equals("android.intent.action.SEND")) {
                        result.error("unsupported_action", "Only safe VIEW and text SEND actions are supported", null);
                        return;
                    }
                    // The MIME type comes from "mime_type", or from "type" when blank, and after
                    // lower-casing it must be exactly text/plain.
                    String type = getStringArg("mime_type", map);
                    if (StringsKt.isBlank(type)) {
                        type = PlatformIntentHandler.getStringArg("type", map);
                    }
                    String mimeType = type.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(mimeType, "toLowerCase(...)");
                    // SEND refuses data, package, package_name, component, component_name and
                    // categories. Only extras may be supplied.
                    if (!mimeType.equals("text/plain") || getStringArg("data", map).length() > 0 || getStringArg("package", map).length() > 0 || getStringArg("package_name", map).length() > 0 || getStringArg("component", map).length() > 0 || getStringArg("component_name", map).length() > 0 || map.get("categories") != null) {
                        result.error("unsafe_share", "Only package-neutral text sharing is supported", null);
                    } else {
                        Object extrasArg = map.get("extras");
                        if (!(extrasArg instanceof Map)) {
                            extrasArg = null;
                        }
                        Map extras = (Map) extrasArg;
                        // Text and subject are read from the extras map by their standard Intent
                        // extra keys and converted with toString. Text is cut to 16384 characters
                        // and the subject to 256.
                        Object textArg = extras != null ? extras.get("android.intent.extra.TEXT") : null;
                        String text = textArg != null ? textArg.toString() : null;
                        if (text == null) {
                            text = "";
                        }
                        String sharedText = StringsKt.take(text, 16384);
                        Object subjectArg = extras != null ? extras.get("android.intent.extra.SUBJECT") : null;
                        String subject = subjectArg != null ? subjectArg.toString() : null;
                        if (subject == null) {
                            subject = "";
                        }
                        String sharedSubject = StringsKt.take(subject, 256);
                        // Blank text is rejected. A blank subject is simply left out of the
                        // intent.
                        if (StringsKt.isBlank(sharedText)) {
                            result.error("empty_share", "Shared text is required", null);
                        } else {
                            Intent intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType("text/plain");
                            intent2.putExtra("android.intent.extra.TEXT", sharedText);
                            if (!StringsKt.isBlank(sharedSubject)) {
                                intent2.putExtra("android.intent.extra.SUBJECT", sharedSubject);
                            }
                            // Wrapping the intent in a chooser with no title lets the user pick
                            // the receiving app, since no package is ever set for SEND.
                            intent = Intent.createChooser(intent2, null);
                        }
                    }
                }
                // intent can only be null here after an error has already been reported.
                if (intent == null) {
                    return;
                }
                // A successful start reports null. A missing activity and any other exception are
                // reported under separate error codes, each with the exception's message.
                try {
                    this.activity.startActivity(intent);
                    result.success(null);
                } catch (ActivityNotFoundException e) {
                    result.error("activity_not_found", e.getMessage(), null);
                } catch (Exception e2) {
                    result.error("intent_failed", e2.getMessage(), null);
                }
                break;
            }
        }
    }

    /**
     * Both branches store the activity, create a q from engine.c.o and a channel name, and pass
     * this handler to its b method. Only the name differs by kind.
     */
    public PlatformIntentHandler(MainActivity mainActivity, J4.c_2 engine, int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 1: {
                Intrinsics.checkNotNullParameter(mainActivity, "activity");
                Intrinsics.checkNotNullParameter(engine, "flutterEngine");
                this.activity = mainActivity;
                this.channel = new q((A0.c_2) engine.c.o, "ir.zensavex.khanandehshoo/promo_actions");
                this.channel.b(this);
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(mainActivity, "activity");
                Intrinsics.checkNotNullParameter(engine, "flutterEngine");
                this.activity = mainActivity;
                this.channel = new q((A0.c_2) engine.c.o, "ir.fensanor.app/market_review");
                this.channel.b(this);
                break;
            }
        }
    }

    /**
     * Looks up key, converts the value with toString and trims it. A missing key or null value
     * gives an empty string, and a non-string value such as 5 gives "5".
     */
    public static final String getStringArg(String key, Map map) {
        Object value = map.get(key);
        String str = value != null ? value.toString() : null;
        String string = str != null ? StringsKt.trim(str).toString() : null;
        return string == null ? "" : string;
    }
}
