/*
 * Checks how the referral channel hands app links to the front end: links arriving before the
 * front end calls ready are held, and later links are sent at once as onReferralUri with source
 * app_link. It also checks getInstallReferrer's answer when the referrer service cannot be
 * reached.
 */
package ir.fensanor.app;

import static ir.fensanor.app.FrontEnd.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    private static final String REFERRAL = "ir.fensanor.app/referral";

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The links the app has sent to the front end, as "method uri source". */
    private static List<Object> sentLinks(A0.c_2 messenger) {
        // Each entry pairs the method name with its argument map, in the same shape that referral
        // builds for comparison.
        List<Object> links = new ArrayList<>();
        for (Object[] call : messenger.sent) {
            if (call[0].equals(REFERRAL)) {
                links.add(Arrays.asList(call[1], call[2]));
            }
        }
        return links;
    }

    private static List<Object> referral(String uri) {
        return Arrays.asList("onReferralUri", args("uri", uri, "source", "app_link"));
    }

    @Test
    public void linksWaitUntilTheFrontEndIsReady() {
        FrontEnd fe = new FrontEnd();
        fe.activity.onNewIntent(link("https://fensanor.ir/r/first"));
        fe.activity.onNewIntent(link("https://fensanor.ir/r/second"));
        fe.activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        // Nothing is sent while the front end has not called ready.
        assertEquals(Collections.emptyList(), sentLinks(fe.messenger));

        fe.ok(REFERRAL, "ready", null);
        // Only the latest link is kept: "second" replaced "first", and the ACTION_MAIN intent,
        // which has no link, did not clear it.
        assertEquals(Arrays.asList(referral("https://fensanor.ir/r/second")), sentLinks(fe.messenger));
        // Once ready has been called, a new link goes out immediately without another ready call.
        fe.activity.onNewIntent(link("https://fensanor.ir/r/third"));
        assertEquals(Arrays.asList(referral("https://fensanor.ir/r/second"), referral("https://fensanor.ir/r/third")),
                sentLinks(fe.messenger));

        // The link the app was launched with is kept the same way.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, link("https://fensanor.ir/r/launch")).setup().get();
        A0.c_2 messenger = launched.getFlutterEngine().c.o;
        FrontEnd.await(messenger.invokeMethod(REFERRAL, "ready", null));
        assertEquals(Arrays.asList(referral("https://fensanor.ir/r/launch")), sentLinks(messenger));
    }

    @Test
    public void installReferrerAnswersTheServiceResponse() {
        FrontEnd fe = new FrontEnd();
        // The store's referrer service is unavailable here (response 1).
        assertEquals(args("install_referrer_response", 1), fe.ok(REFERRAL, "getInstallReferrer", null));
        // No referrer client is still held after the answer.
        assertNull(fe.activity.activityHolder.referrerClient);
    }
}
