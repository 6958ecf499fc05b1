/*
 * Handles broadcasts in one of four ways, chosen by `kind`. Kind 0 has the AudioEngineChannel
 * target post its headset status again, and kind 1 refreshes a ConnectivityRefresher. Kind 2 sorts
 * the active network into an integer code and reports it to a NetworkSink. Other kinds publish
 * route events built from the intent, skipping the initial sticky broadcast.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import connectivity.ConnectivityRefresher;
import media.DeviceUtil;
import media.NetworkSink;
import media.NetworkTypeCallback;
import routing.RouteEvents;
import routing.RouteState;

public final class NetworkStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public NetworkStateReceiver(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (this.kind) {
            case 0: {
                AudioEngineChannel.postHeadsetStatus((AudioEngineChannel) this.target);
                return;
            }
            case 1: {
                ((ConnectivityRefresher) this.target).refresh();
                return;
            }
            case 2: {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // Code 0 stays in place when there is no ConnectivityManager or when reading the
                // active network is refused.
                int networkType = 0;
                resolve: {
                    if (connectivityManager == null) {
                        break resolve;
                    }
                    final NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException ex) {
                        break resolve;
                    }
                    // No active network, or one that is not connected, gives code 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }
                    // The ConnectivityManager types map as follows: 1 (Wi-Fi), 6 (WiMAX) and 9
                    // (Ethernet) map directly, mobile types 0, 4 and 5 are refined by subtype, and
                    // any other type gives code 8.
                    switch (activeNetworkInfo.getType()) {
                        case 1: {
                            networkType = 2;
                            break;
                        }
                        case 6: {
                            networkType = 5;
                            break;
                        }
                        case 9: {
                            networkType = 7;
                            break;
                        }
                        case 0:
                        case 4:
                        case 5: {
                            // The mobile subtype picks the code: 1 and 2 give 3, most older
                            // subtypes give 4, 13 gives 5, 18 gives 2, and unknown subtypes give
                            // 6. For example, a mobile connection with subtype 13 is reported as
                            // 5.
                            switch (activeNetworkInfo.getSubtype()) {
                                case 1:
                                case 2: {
                                    networkType = 3;
                                    break;
                                }
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17: {
                                    networkType = 4;
                                    break;
                                }
                                case 13: {
                                    networkType = 5;
                                    break;
                                }
                                case 18: {
                                    networkType = 2;
                                    break;
                                }
                                case 20: {
                                    // Subtype 20 gives code 9 only on SDK 29 or later; on older
                                    // versions it falls back to 0.
                                    networkType = DeviceUtil.sdkInt >= 29 ? 9 : 0;
                                    break;
                                }
                                default: {
                                    networkType = 6;
                                    break;
                                }
                            }
                            break;
                        }
                        default: {
                            networkType = 8;
                            break;
                        }
                    }
                }
                final NetworkSink sink = (NetworkSink) this.target;
                // On SDK 31 or later, a code of 5 is not reported here; reporting is left to a
                // NetworkTypeCallback that is registered and then unregistered. Any
                // RuntimeException on that path, including a missing TelephonyManager, falls back
                // to reporting 5 directly.
                if (DeviceUtil.sdkInt >= 31 && networkType == 5) {
                    try {
                        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        final NetworkTypeCallback telephonyCallback = new NetworkTypeCallback(sink);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException ex2) {
                        NetworkSink.report(sink, 5);
                    }
                } else {
                    NetworkSink.report(sink, networkType);
                }
                return;
            }
            default: {
                // The sticky value delivered when the receiver is first registered is skipped, so
                // routes are published only for broadcasts that arrive after registration.
                if (!this.isInitialStickyBroadcast()) {
                    final RouteState routeState = (RouteState) this.target;
                    routeState.publish(RouteEvents.fromIntent(context, intent, routeState.preferred, routeState.selected));
                }
                return;
            }
        }
    }
}
