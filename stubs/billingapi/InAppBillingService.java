package billingapi;

/** Stand-in for the store's IInAppBillingService AIDL interface. */
public interface InAppBillingService {
}
