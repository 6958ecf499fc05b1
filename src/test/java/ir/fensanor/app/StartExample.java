package ir.fensanor.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as README runs it: MainActivity starts under Robolectric and the front end's
 * stand-in calls two methods and prints the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        FrontEnd frontEnd = new FrontEnd();
        System.out.println("configure -> " + frontEnd.ok("ir.zensavex.khanandehshoo/audio_engine", "configure", null));
        System.out.println("getMarket -> " + frontEnd.ok("ir.fensanor.app/market_review", "getMarket", null));
    }
}
