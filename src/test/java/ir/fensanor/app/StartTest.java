/*
 * Starts the app and checks that its package is ir.fensanor.app and that all seven method channels
 * and both event stream channels the front end uses are registered on the messenger, by name.
 */
package ir.fensanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRegistersEveryChannel() {
        FrontEnd frontEnd = new FrontEnd();
        assertEquals("ir.fensanor.app", frontEnd.activity.getPackageName());
        for (String channel : new String[] {
                "ir.zensavex.khanandehshoo/audio_engine", "ir.fensanor.app/social_share",
                "ir.fensanor.app/market_review", "ir.zensavex.khanandehshoo/promo_actions",
                "ir.fensanor.app/project_picker", "ir.fensanor.app/referral",
                "ir.fensanor.app/audio_player"}) {
            // The channel name is the failure message, so a missing registration names itself.
            assertTrue(channel, frontEnd.messenger.methodHandlers.containsKey(channel));
        }
        for (String channel : new String[] {
                "ir.zensavex.khanandehshoo/headset_state", "ir.fensanor.app/social_share_progress"}) {
            assertTrue(channel, frontEnd.messenger.streamHandlers.containsKey(channel));
        }
    }
}
