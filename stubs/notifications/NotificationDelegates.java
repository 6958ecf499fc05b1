package notifications;

import android.app.NotificationManager;

/** Stand-in for Firebase messaging's proxy-notification setup: Play services as notification delegate. */
public final class NotificationDelegates {
    public static void enableDelegate(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
