package I4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter engine's FlutterActivity: onCreate makes the engine and hands it to
 * configureFlutterEngine, where the app registers its channels.
 */
public class e_2 extends Activity {
    private J4.c_2 flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new J4.c_2();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(J4.c_2 flutterEngine) {
    }

    public J4.c_2 getFlutterEngine() {
        return flutterEngine;
    }
}
