package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the connectivity plugin's receiver: re-reads whether a network is connected. */
public final class ConnectivityRefresher {
    private final Context context;
    public boolean connected;

    public ConnectivityRefresher(Context context) {
        this.context = context;
    }

    public void refresh() {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }
}
