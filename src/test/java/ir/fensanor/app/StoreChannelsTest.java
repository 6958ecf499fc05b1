/*
 * Covers the market review and promo actions channels, reading which activities the app starts
 * through Robolectric's shadow activity. Market review reports the store, answers false to in-app
 * review and opens the store page, falling back to a web page when the store app cannot be
 * started. launchIntent opens view and share intents built from a map of arguments, and answers
 * inputs outside its rules with specific error codes while starting nothing.
 */
package ir.fensanor.app;

import static ir.fensanor.app.FrontEnd.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreChannelsTest {
    private static final String MARKET = "ir.fensanor.app/market_review";
    private static final String PROMO = "ir.zensavex.khanandehshoo/promo_actions";
    private static final String VIEW = Intent.ACTION_VIEW;
    private static final String SEND = Intent.ACTION_SEND;

    @Test
    public void marketReviewOpensTheStorePage() {
        FrontEnd fe = new FrontEnd();
        assertEquals("bazaar", fe.ok(MARKET, "getMarket", null));
        // requestInAppReview answers false here.
        assertEquals(false, fe.ok(MARKET, "requestInAppReview", null));
        assertEquals(true, fe.ok(MARKET, "openStoreReview", null));
        // The store page is opened through the store's own scheme and package.
        Intent store = shadowOf(fe.activity).getNextStartedActivity();
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertEquals("bazaar://details?id=ir.fensanor.app", store.getDataString());
    }

    @Test
    public void storeReviewFallsBackToTheWebPage() {
        FrontEnd fe = new FrontEnd();
        // With activity checking on, starting an intent that nothing resolves throws, so the store
        // intent fails and openStoreReview answers false.
        shadowOf(fe.activity.getApplication()).checkActivities(true);
        assertEquals(false, fe.ok(MARKET, "openStoreReview", null));

        Intent web = new Intent(VIEW, Uri.parse("https://cafebazaar.ir/app/ir.fensanor.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web page intent, the fallback succeeds and that url is
        // started.
        shadowOf(fe.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(true, fe.ok(MARKET, "openStoreReview", null));
        assertEquals(web.getData(), shadowOf(fe.activity).getNextStartedActivity().getData());
    }

    @Test
    public void launchIntentOpensApprovedLinksAndSharesText() {
        FrontEnd fe = new FrontEnd();
        // Surrounding spaces are trimmed from data; with no action the app uses VIEW, and
        // "package" chooses the app that handles it.
        assertNull(fe.ok(PROMO, "launchIntent", args("data", " https://cafebazaar.ir/app/x ", "package", "com.farsitel.bazaar")));
        Intent view = shadowOf(fe.activity).getNextStartedActivity();
        assertEquals(VIEW, view.getAction());
        assertEquals("https://cafebazaar.ir/app/x", view.getDataString());
        assertEquals("com.farsitel.bazaar", view.getPackage());

        // A subdomain of an approved host; no package leaves the choice to the system.
        fe.ok(PROMO, "launchIntent", args("action", VIEW, "data", "https://WWW.YouTube.com/watch"));
        view = shadowOf(fe.activity).getNextStartedActivity();
        assertEquals("https://WWW.YouTube.com/watch", view.getDataString());
        assertNull(view.getPackage());

        // Text longer than 16384 characters is cut; the subject is passed on.
        String text = "a".repeat(20000);
        // The mime type is lower-cased, and the share is wrapped in a system chooser with the SEND
        // intent inside it.
        fe.ok(PROMO, "launchIntent", args("action", SEND, "mime_type", "TEXT/PLAIN",
                "extras", args(Intent.EXTRA_TEXT, text, Intent.EXTRA_SUBJECT, "Listen")));
        Intent chooser = shadowOf(fe.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(text.substring(0, 16384), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Listen", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void launchIntentRefusesWhatIsNotSafe() {
        FrontEnd fe = new FrontEnd();
        // Each case pairs the expected error code with its arguments: plain http, user info in the
        // url, a host that merely ends with an approved name, no data, a package_name it rejects,
        // extras on a view, a share with data or a non-text type, a share with missing or blank
        // text, an unsupported action, and arguments that are not a map.
        Object[][] cases = {
            {"unsafe_url", args("data", "http://cafebazaar.ir/app/x")},
            {"unsafe_url", args("data", "https://user@cafebazaar.ir/app/x")},
            {"unsafe_url", args("data", "https://evilcafebazaar.ir/")},
            {"unsafe_url", args()},
            {"unsafe_package", args("data", "https://myket.ir/app/x", "package_name", "com.evil.store")},
            {"unsafe_intent", args("data", "https://myket.ir/", "extras", args("k", "v"))},
            {"unsafe_share", args("action", SEND, "type", "text/plain", "data", "https://myket.ir/",
                    "extras", args(Intent.EXTRA_TEXT, "hi"))},
            {"unsafe_share", args("action", SEND, "type", "image/png", "extras", args(Intent.EXTRA_TEXT, "hi"))},
            {"empty_share", args("action", SEND, "type", "text/plain")},
            {"empty_share", args("action", SEND, "type", "text/plain", "extras", args(Intent.EXTRA_TEXT, "  "))},
            {"unsupported_action", args("action", Intent.ACTION_DIAL)},
            {"invalid_args", "https://cafebazaar.ir/"},
        };
        for (Object[] c : cases) {
            // The arguments' text is the failure message, so a failing case can be told apart from
            // the others.
            assertEquals(String.valueOf(c[1]), c[0], fe.call(PROMO, "launchIntent", c[1]).errorCode);
        }
        // None of the refused calls started an activity.
        assertNull(shadowOf(fe.activity).getNextStartedActivity());
    }
}
