/*
 * Turns audio device add and remove callbacks into one of three reactions, chosen by `kind`. Kind
 * 0 has the AudioEngineChannel target post its headset status again, and kind 1 rebuilds route
 * events from a RouteState and publishes them. Other kinds convert each device with i0_2.h and
 * send the list through an EventEmitter under the callback's name. Both callbacks dispatch the
 * same way, and only kind 1 removal also changes state.
 */
package app.audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.google.crypto.tink.shaded.protobuf.i0_2;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import events.EventEmitter;
import media.DeviceUtil;
import routing.RouteEvents;
import routing.RouteState;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final int kind;
    public final Object target;

    public AudioDeviceListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioDevicesAdded(final AudioDeviceInfo[] array) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(array, "addedDevices");
                AudioEngineChannel.postHeadsetStatus((AudioEngineChannel) this.target);
                return;
            }
            case 1: {
                final RouteState routeState = (RouteState) this.target;
                // The event is rebuilt from the listener, preferred and selected fields as they
                // stand, so a device that was just added shows up in the next route snapshot.
                routeState.publish(RouteEvents.build(routeState.listener, routeState.preferred, routeState.selected));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(array, "addedDevices");
                // The list is sized to the array and gets one converted entry per device, in array
                // order; an empty array sends an empty list.
                final ArrayList list = new ArrayList(array.length);
                for (int length = array.length, i = 0; i < length; ++i) {
                    list.add(i0_2.h(array[i]));
                }
                ((EventEmitter) this.target).send("onAudioDevicesAdded", new Object[] { list });
                return;
            }
        }
    }

    @Override
    public final void onAudioDevicesRemoved(final AudioDeviceInfo[] array) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(array, "removedDevices");
                AudioEngineChannel.postHeadsetStatus((AudioEngineChannel) this.target);
                return;
            }
            case 1: {
                final RouteState routeState = (RouteState) this.target;
                // A selected device that has just been removed is cleared first, so the published
                // events never name a device that is gone.
                if (DeviceUtil.contains(array, routeState.selected)) {
                    routeState.selected = null;
                }
                routeState.publish(RouteEvents.build(routeState.listener, routeState.preferred, routeState.selected));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(array, "removedDevices");
                final ArrayList list = new ArrayList(array.length);
                for (int length = array.length, i = 0; i < length; ++i) {
                    list.add(i0_2.h(array[i]));
                }
                ((EventEmitter) this.target).send("onAudioDevicesRemoved", new Object[] { list });
                return;
            }
        }
    }
}
