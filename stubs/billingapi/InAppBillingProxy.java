package billingapi;

import android.os.IBinder;

/** Stand-in for IInAppBillingService.Stub.Proxy: the remote binder calls go to. */
public final class InAppBillingProxy implements InAppBillingService {
    public final IBinder remote;

    public InAppBillingProxy(IBinder remote) {
        this.remote = remote;
    }
}
