package billing;

import android.content.Context;
import billingapi.InAppBillingService;

/** Stand-in for the in-app billing client's service connection: the bound service, if any. */
public final class BillingConnection {
    public final Context context;
    public InAppBillingService service;

    public BillingConnection(Context context) {
        this.context = context;
    }
}
