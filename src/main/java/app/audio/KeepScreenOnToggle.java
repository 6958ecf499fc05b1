package app.audio;

import android.view.WindowManager;

/**
 * Mode 0 keeps the screen on while a video renders; any other mode lets it turn off again.
 */
public final class KeepScreenOnToggle implements Runnable {
    public final SocialSharePlugin plugin;
    public final int mode;

    public KeepScreenOnToggle(SocialSharePlugin plugin, int mode) {
        this.plugin = plugin;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.plugin.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.plugin.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
