/*
 * Two-argument Kotlin function reference that dispatches on variant to one of two bound receivers.
 * Variant 0 casts the receiver to the share plugin, builds a progress map from a stage name and a
 * number, stores it and posts it to the main thread. Every other variant casts the receiver to a
 * billing connection and makes a raw binder call that yields a Bundle or null.
 */
package app.audio;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.Unit;
import billing.BillingConnection;
import billingapi.InAppBillingProxy;
import billingapi.InAppBillingService;
import billingapi.InAppBillingStub;
import common.ReadResultTask;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.Map;

public final class CallbackAdapter extends FunctionReferenceImpl implements Function2 {
   // Selects which bound call this adapter forwards to.
   public final int variant;

   public CallbackAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
      super(arity, receiver, owner, name, signature, flags);
      this.variant = variant;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return switch (this.variant) {
         case 0 -> {
            String s = (String) p1;
            double d = ((Number) p2).doubleValue();
            // Only the stage string is null-checked; p2 must be a Number or the cast above throws.
            Intrinsics.checkNotNullParameter(s, "p0");
            SocialSharePlugin plugin = (SocialSharePlugin) this.receiver;
            Map progress = SocialSharePlugin.progressMap(s, d);
            // Storing the map before posting it means a listener that attaches later gets this
            // latest value from onListen.
            plugin.lastProgress = progress;
            plugin.mainHandler.post(new ReadResultTask(plugin, 21, progress));
            yield Unit.INSTANCE;
         }

         default -> {
            String s = (String) p1;
            String skuDetailsToken = (String) p2;
            Intrinsics.checkNotNullParameter(s, "p1");
            BillingConnection connection = (BillingConnection) this.receiver;
            InAppBillingService service = connection.service;
            Bundle bundle = null;
            // With no bound service, no call is made and the method yields null.
            if (service != null) {
               String packageName = connection.context.getPackageName();
               InAppBillingProxy proxy = (InAppBillingProxy) service;
               Parcel data = Parcel.obtain();
               Parcel reply = Parcel.obtain();
               try {
                  // The parcel layout must match what the remote side reads: the interface token,
                  // then the int 3, the package name and the two strings, in this order.
                  data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                  data.writeInt(3);
                  data.writeString(packageName);
                  data.writeString(s);
                  data.writeString(skuDetailsToken);
                  if (!proxy.remote.transact(4, data, reply, 0)) {
                     int fallbackCode = InAppBillingStub.fallbackCode;
                  }
                  // readException rethrows any exception the remote side wrote into the reply,
                  // before any payload is read.
                  reply.readException();
                  // A nonzero marker int means a Bundle follows; zero leaves the result null.
                  if (reply.readInt() != 0) {
                     bundle = Bundle.CREATOR.createFromParcel(reply);
                  }
               } catch (RemoteException error) {
                  throw rethrow(error);
               } finally {
                  // Both parcels are recycled on every path, including when the binder call
                  // throws.
                  reply.recycle();
                  data.recycle();
               }
            }
            yield bundle;
         }
      };
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T lets the checked RemoteException leave invoke, which cannot
      // declare it. The return type only lets callers write throw.
      throw (T) thrown;
   }
}
