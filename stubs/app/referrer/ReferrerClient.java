package app.referrer;

/**
 * Stand-in for the store's install-referrer client. The store's referrer service cannot be had
 * here, so a connection always ends as SERVICE_UNAVAILABLE.
 */
public final class ReferrerClient {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;

    /** The client's InstallReferrerStateListener. */
    public interface StateListener {
        void onInstallReferrerSetupFinished(int responseCode);
    }

    public void startConnection(StateListener listener) {
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    /** The referrer string; there is none without a connection to the service. */
    public String getInstallReferrer() {
        throw new IllegalStateException("Service not connected");
    }

    public void endConnection() {
    }
}
