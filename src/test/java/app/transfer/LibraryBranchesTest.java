package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Instrumentation;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.F0_2;
import androidx.fragment.app.I_2;
import androidx.fragment.app.f_2;
import androidx.fragment.app.o_2;

import app.analytics.EventCollector;
import app.audio.task.ChannelTask;
import app.audio.task.EventDispatcher;
import app.backend.TransportBackend;
import app.delivery.EventDecorator;
import app.emoji.EmojiConfigLoader;
import app.event.EventRelay;
import app.firebase.AppInstance;
import app.persist.EventStore;
import app.player.Playback;
import app.player.PlayerHolder;
import app.relay.RelayHolder;
import app.scheduling.EventScheduler;
import app.state.StateHolder;
import app.task.CompletionSource;
import app.transport.TransportContext;
import app.transport.TransportEvent;

import com.google.common.collect.ImmutableList;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each library branch of DeferredTask, CallbackTask, LoadEventTask and ChannelTask.kt, run once. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBranchesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fragmentEffects() {
        List<I_2> asked = new ArrayList<>();
        I_2 in = new I_2() {
            @Override
            public SharedElementCallback getEnterTransitionCallback() {
                asked.add(this);
                return super.getEnterTransitionCallback();
            }
        };
        F0_2 inOperation = new F0_2(in);
        F0_2 outOperation = new F0_2(new I_2());
        // Kind 4: the ended animation completes the operation's last effect.
        f_2 effect = new f_2(inOperation);
        inOperation.effects.add(effect);
        new DeferredTask(new FrameLayout(context), new View(context), effect, 4).run();
        assertTrue(inOperation.complete);
        // Kind 5: a pop asks the outgoing fragment, otherwise the incoming one.
        new DeferredTask(outOperation, inOperation, new o_2(true), 5).run();
        new DeferredTask(inOperation, outOperation, new o_2(false), 5).run();
        assertEquals(Arrays.asList(in, in), asked);
    }

    @Test
    public void emojiLoad() {
        // Kind 6 without a font provider: the failure reaches the callback and the executor stops.
        app.emoji.LoadCallback callback = new app.emoji.LoadCallback();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new DeferredTask(new EmojiConfigLoader(context), callback, executor, 6).run();
        assertEquals("EmojiCompat font provider not available on this device.", callback.failure.getMessage());
        assertTrue(executor.isShutdown());
    }

    @Test
    public void firebase() {
        // Kind 7 completes the source whether handleIntent returns or throws.
        com.google.firebase.messaging.h_2 service = new com.google.firebase.messaging.h_2() {
            @Override
            public void handleIntent(Intent intent) {
                intent.getAction().length();
            }
        };
        CompletionSource handledSource = new CompletionSource();
        new DeferredTask(service, new Intent("RECEIVE"), handledSource, 7).run();
        assertTrue(handledSource.done);
        CompletionSource failedSource = new CompletionSource();
        try {
            new DeferredTask(service, new Intent(), failedSource, 7).run();
            fail();
        } catch (NullPointerException expected) {
            assertTrue(failedSource.done);
        }
        // CallbackTask kind 4 initialises a named app; DeferredTask kind 8 describes an app.
        FlutterFirebaseCorePlugin core = new FlutterFirebaseCorePlugin();
        GeneratedAndroidFirebaseCore.CoreFirebaseOptions options = new GeneratedAndroidFirebaseCore.CoreFirebaseOptions();
        CompletionSource initialized = new CompletionSource();
        new CallbackTask(core, options, "second", initialized, 4).run();
        assertEquals("second", core.apps.get("second").name);
        CompletionSource described = new CompletionSource();
        new DeferredTask(core, new AppInstance("[DEFAULT]", options), described, 8).run();
        assertEquals("[DEFAULT]", ((Map) described.result).get("name"));
        // Kind 9: the messaging plugin takes the setting and answers it.
        FlutterFirebaseMessagingPlugin messaging = new FlutterFirebaseMessagingPlugin();
        CompletionSource set = new CompletionSource();
        new DeferredTask(messaging, Collections.singletonMap("enabled", true), set, 9).run();
        assertTrue(messaging.autoInitEnabled);
        assertEquals(Collections.singletonMap("isAutoInitEnabled", true), set.result);
    }

    @Test
    public void analytics() {
        Playback player = new Playback(Arrays.asList("p0", "p1"));
        player.currentPeriodIndex = 1;
        EventCollector collector = new EventCollector(player);
        MediaPeriodId playing = new MediaPeriodId("p0");
        MediaPeriodId reading = new MediaPeriodId("p1");
        // Kind 10: the queue sets the playing and reading periods and finds the player's one.
        new DeferredTask(new PlayerHolder(collector), ImmutableList.builder().add(playing, reading), reading, 10).run();
        StateHolder tracker = collector.tracker;
        List<MediaPeriodId> expected = Arrays.asList(playing, reading, reading);
        assertEquals(expected, Arrays.asList(tracker.primary, tracker.secondary, tracker.handle));
        assertEquals(2, tracker.timelines.size());
        // An empty queue keeps them, and the current period is not looked up again.
        player.currentPeriodIndex = 0;
        new DeferredTask(new PlayerHolder(collector), ImmutableList.builder(), playing, 10).run();
        assertEquals(expected, Arrays.asList(tracker.primary, tracker.secondary, tracker.handle));
        // LoadEventTask kind 1: the relay's collector gets the error for the pair's window and period.
        IOException error = new IOException("lost");
        new LoadEventTask(new EventRelay(new RelayHolder(collector)), Pair.create(4, playing), new MediaLoadData(), null, error, false, 1).run();
        assertEquals(4, collector.errorWindowIndex);
        assertSame(playing, collector.errorPeriodId);
        assertSame(error, collector.error);
    }

    @Test
    public void transportScheduling() {
        // Kind 11: the registered backend decorates the event and the store keeps it.
        EventStore store = new EventStore();
        EventScheduler scheduler = new EventScheduler(store);
        TransportEvent decorated = new TransportEvent();
        scheduler.backends.put("cct", (TransportBackend & EventDecorator) event -> decorated);
        List<Exception> outcomes = new ArrayList<>();
        new DeferredTask(scheduler, new TransportContext("cct"), outcomes::add, new TransportEvent()).run();
        assertEquals(Collections.singletonList(decorated), store.events);
        assertEquals(Collections.singletonList(null), outcomes);
        // An unregistered backend drops the event and reports why.
        new DeferredTask(scheduler, new TransportContext("none"), outcomes::add, new TransportEvent()).run();
        assertEquals(1, store.events.size());
        assertTrue(outcomes.get(1) instanceof IllegalArgumentException);
    }

    @Test
    public void activityResults() {
        d.l_2 registry = new d.l_2();
        List<Object> results = new ArrayList<>();
        registry.a_3.put(1, "one");
        registry.e.put("one", new f.e_2(results::add));
        registry.d.add("one");
        // Plan 2: a synchronous result reaches a launched key's callback once.
        new ChannelTask(1, 2, registry, new g.a_2("picked")).run();
        new ChannelTask(1, 2, registry, new g.a_2("again")).run();
        assertEquals(Collections.singletonList("picked"), results);
        // Without a callback it is kept in place of the raw result; unknown codes drop it.
        registry.a_3.put(2, "two");
        registry.g.put("two", "raw");
        new ChannelTask(2, 2, registry, new g.a_2("parsed")).run();
        new ChannelTask(9, 2, registry, new g.a_2("lost")).run();
        assertEquals(Collections.singletonMap("two", "parsed"), registry.f);
        assertFalse(registry.g.containsKey("two"));
        // Plan 3: a failed intent sender cancels with the exception in the intent.
        registry.a_3.put(3, "three");
        registry.e.put("three", new f.e_2(results::add));
        registry.d.add("three");
        IntentSender.SendIntentException failure = new IntentSender.SendIntentException("gone");
        new ChannelTask(3, 3, registry, failure).run();
        Instrumentation.ActivityResult result = (Instrumentation.ActivityResult) results.get(1);
        assertEquals(0, result.getResultCode());
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", result.getResultData().getAction());
        assertSame(failure, result.getResultData().getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
    }

    @Test
    public void events() {
        // Plan 0 hands the event to the dispatcher's events under the planned code.
        EventDispatcher dispatcher = new EventDispatcher();
        new ChannelTask(7, 0, dispatcher, "ready").run();
        assertEquals("ready", dispatcher.events.dispatched.get(7));
        // Other plans send to each listener not released, noting the flag unless it is -1.
        List<Object> heard = new ArrayList<>();
        q0.h_2 live = new q0.h_2("live");
        q0.h_2 released = new q0.h_2("released");
        released.d = true;
        CopyOnWriteArraySet<q0.h_2> holders = new CopyOnWriteArraySet<>(Arrays.asList(live, released));
        new ChannelTask(5, 4, holders, (q0.f_2) heard::add).run();
        new ChannelTask(-1, 4, holders, (q0.f_2) heard::add).run();
        assertEquals(Arrays.asList("live", "live"), heard);
        assertTrue(live.b.flags.size() == 1 && live.b.flags.get(5) && live.c);
        assertFalse(released.c);
        // An empty set never looks at the event.
        new ChannelTask(1, 4, new CopyOnWriteArraySet<>(), "not an event").run();
    }
}
