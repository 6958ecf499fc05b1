package billingapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import java.util.ArrayList;

/**
 * Stand-in for the store's billing service (IInAppBillingService.Stub). getPurchases
 * (transaction 4) always answers OK with no purchases: nothing is ever paid here.
 */
public final class InAppBillingStub extends Binder {
    /** The default implementation a proxy would fall back to; none is set. */
    public static int fallbackCode;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 4) {
            return false;
        }
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", 0);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        reply.writeNoException();
        reply.writeInt(1);
        purchases.writeToParcel(reply, 0);
        return true;
    }
}
