/*
 * Runs the multi-purpose task, listener, receiver, function, adapter and comparator classes under
 * Robolectric and checks the effect each leaves on Android services or on plain objects. The same
 * class is built several times with different targets and integer arguments, and each build is
 * checked for a different effect. Affected state includes the notification delegate and a
 * preference flag, published route values, sent event arrays, recorded network types, a billing
 * bundle and a sort order. Each test builds its objects from the application context and runs one
 * call at a time, so effects are asserted right after the call that makes them.
 */
package app.audio;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import app.task.CompletionSource;

import billing.BillingConnection;
import billingapi.InAppBillingProxy;
import billingapi.InAppBillingStub;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import connection.ChannelHolder;
import connectivity.ConnectivityRefresher;

import java.io.IOException;
import java.util.*;

import kotlin.UninitializedPropertyAccessException;

import media.NetworkSink;
import mediaplayer.FlagEvent;
import mediaplayer.PlayerCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import playback.PlaybackSession;
import routing.RouteState;

/** Each library branch of the shared task classes, run once through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTasksTest {
    /**
     * The Robolectric application, used both for system services whose shadows keep the state set
     * on them and for shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationDelegate() {
        // Robolectric's NotificationManager keeps the delegate package it is given, so
        // getNotificationDelegate reads back whatever the task set.
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        CompletionSource enabled = new CompletionSource();
        // With true, the task sets the delegate, writes an initialized flag to a named preference
        // file and then completes the source.
        new NotificationDelegateTask(1, context, enabled, true).run();
        assertTrue(enabled.done);
        assertEquals("com.google.android.gms", nm.getNotificationDelegate());
        // The flag is read with a default of false, so this fails if the task never wrote it.
        assertTrue(context.getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("proxy_notification_initialized", false));
        // With false, the same task clears the delegate, which the next assertion shows as null.
        new NotificationDelegateTask(1, context, new CompletionSource(), false).run();
        assertNull(nm.getNotificationDelegate());
        // A caller of another app changes nothing, but the source still completes.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        CompletionSource foreign = new CompletionSource();
        new NotificationDelegateTask(1, context, foreign, true).run();
        assertTrue(foreign.done);
        // The delegate was already cleared above, so null here means the call from the other uid
        // did not set it again.
        assertNull(nm.getNotificationDelegate());
    }

    @Test
    public void playerFlagIsSentOnlyWhenItChanges() {
        PlayerCore player = new PlayerCore();
        List<Object> events = new ArrayList<>();
        // Each event is recorded as the flag and the event value joined by a colon, so one string
        // per dispatched event.
        player.listeners.all.add((event, flag) -> events.add(flag + ":" + event.value));
        PlaybackSession session = new PlaybackSession(player);
        new FlagDispatchTask(session, true, 1).run();
        // The second run asks for the state the player already has, so it adds no event; the list
        // still holds exactly one entry.
        new FlagDispatchTask(session, true, 1).run();
        assertTrue(player.enabled);
        assertEquals(Collections.singletonList("23:true"), events);
    }

    @Test
    public void audioDevices() {
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        AudioDeviceInfo[] devices = {headset};
        RouteState route = new RouteState();
        // Marking the headset as the selected route is what makes the added-device callback
        // publish its id under deviceId.
        route.selected = headset;
        AudioDeviceListener routeListener = new AudioDeviceListener(route, 1);
        routeListener.onAudioDevicesAdded(devices);
        assertEquals(headset.getId(), route.published.get("deviceId"));
        // A removed routed device is forgotten.
        routeListener.onAudioDevicesRemoved(devices);
        assertNull(route.selected);
        assertNull(route.published.get("deviceId"));

        A0.c_2 messenger = new A0.c_2();
        // Built with 2, the listener reports the removal as an event instead of updating a route
        // state.
        AudioDeviceListener emitter = new AudioDeviceListener(new events.EventEmitter(new S4.q(messenger, "devices")), 2);
        emitter.onAudioDevicesRemoved(devices);
        Object[] sent = messenger.sent.get(0);
        assertEquals("onAudioDevicesRemoved", sent[1]);
        // Element 2 of the sent array is a list whose first element is the device list; that
        // list's first entry is the headset as a map that carries its type.
        Map<?, ?> device = (Map<?, ?>) ((List<?>) ((List<?>) sent[2]).get(0)).get(0);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, device.get("type"));
    }

    @Test
    public void networkBroadcasts() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // ShadowNetworkInfo.newInstance takes state, type, subtype, availability and
        // connectedness; this is a connected Wi-Fi network with subtype 0.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ConnectivityRefresher refresher = new ConnectivityRefresher(context);
        // With a refresher as target, the receiver reads the active network and marks the
        // refresher connected.
        new NetworkStateReceiver(refresher, 1).onReceive(context, new Intent());
        assertTrue(refresher.connected);
        NetworkSink sink = new NetworkSink();
        new NetworkStateReceiver(sink, 2).onReceive(context, new Intent());
        assertEquals(2, sink.networkType);
        // LTE is read from the telephony display info on API 31+: 5G NSA gives 10.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true));
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setTelephonyDisplayInfo(
                ShadowTelephonyManager.createTelephonyDisplayInfo(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        new NetworkStateReceiver(sink, 2).onReceive(context, new Intent());
        assertEquals(10, sink.networkType);

        RouteState route = new RouteState();
        // With 3 and a route state, the receiver reads the audio plug-state extra and publishes 1
        // as plugged true.
        new NetworkStateReceiver(route, 3).onReceive(context, new Intent().putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals(true, route.published.get("plugged"));
    }

    @Test
    public void actionFunctions() {
        A0.c_2 messenger = new A0.c_2();
        ChannelHolder holder = new ChannelHolder();
        ActionFunction failed = new ActionFunction(holder, 1);
        // The holder's sink has not been assigned yet, and reading it throws
        // UninitializedPropertyAccessException, which the function lets through.
        assertThrows(UninitializedPropertyAccessException.class, () -> failed.invoke(new IOException("gone")));
        holder.sink = new S4.q(messenger, "connection");
        failed.invoke(new IOException("gone"));
        // Once the sink is set, the failure goes out as the sink's name, the event name and the
        // exception's toString.
        assertArrayEquals(new Object[] {"connection", "connectionFailed", "java.io.IOException: gone"}, messenger.sent.get(0));

        // An empty Kotlin AbstractCollection, so that passing the collection to its own element
        // function can be told apart from passing any other value.
        kotlin.collections.AbstractCollection<Object> self = new kotlin.collections.AbstractCollection<Object>() {
            public int getSize() { return 0; }
            public Iterator<Object> iterator() { return Collections.emptyIterator(); }
        };
        ActionFunction element = new ActionFunction(self, 3);
        // The collection itself renders as "(this Collection)", the text Kotlin's
        // AbstractCollection.toString uses for self-references, while other values render with
        // their own string form.
        assertEquals("(this Collection)", element.invoke(self));
        assertEquals("7", element.invoke(7));
    }

    @Test
    public void purchasesNeedTheBoundService() {
        BillingConnection connection = new BillingConnection(context);
        // The adapter calls the connection's getPurchases, named by method name and JVM
        // descriptor, with the two arguments given to invoke.
        CallbackAdapter getPurchases = new CallbackAdapter(2, connection, BillingConnection.class, "getPurchases", "getPurchases(Ljava/lang/String;Ljava/lang/String;)Landroid/os/Bundle;", 0, 1);
        // With no service bound, the call gives null rather than throwing.
        assertNull(getPurchases.invoke("inapp", null));
        // A proxy over the local stub lets the call go through; the stub's bundle reports response
        // code 0.
        connection.service = new InAppBillingProxy(new InAppBillingStub());
        Bundle purchases = (Bundle) getPurchases.invoke("inapp", null);
        assertEquals(0, purchases.getInt("RESPONSE_CODE"));
    }

    @Test
    public void toggleGroupOrder() {
        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(context);
        MaterialButton checked = new MaterialButton(context), pressed = new MaterialButton(context);
        MaterialButton first = new MaterialButton(context), second = new MaterialButton(context);
        for (MaterialButton b : Arrays.asList(checked, pressed, first, second)) {
            group.addView(b);
        }
        checked.w = true;
        pressed.setPressed(true);
        List<MaterialButton> order = new ArrayList<>(Arrays.asList(checked, second, pressed, first));
        // From checked, second, pressed, first, the sort puts the two plain buttons first in the
        // order they were added to the group, then the pressed one, then the checked one last.
        order.sort(new ButtonOrderComparator(group, 1));
        assertEquals(Arrays.asList(first, second, pressed, checked), order);
    }
}
