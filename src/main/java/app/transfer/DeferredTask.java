/*
 * Holds an int kind and up to three untyped values, and run() casts the values and performs the
 * action for that kind. The actions include media format events, a native transpose call,
 * importing a picked file into the cache, finishing a picker request with success, emoji metadata
 * loading, Firebase plugin calls, updating a player's period tracker and scheduling a transport
 * event. The import path copies on whatever thread runs the task, then posts its result to the
 * request's Handler as DeferredTask kind 3 or CallbackTask kind 2, and those two kinds clear the
 * request.
 */
package app.transfer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.F0_2;
import androidx.fragment.app.y0_2;

import app.analytics.EventCollector;
import app.audio.AudioEngineChannel;
import app.audio.BackingTrackErrorTask;
import app.audio.NotificationDelegateTask;
import app.backend.TransportBackend;
import app.callback.ScheduleCallback;
import app.config.LoaderConfig;
import app.delivery.EventDecorator;
import app.emoji.EmojiConfigLoader;
import app.emoji.ExecutorLoadCallback;
import app.emoji.FontMetadataLoader;
import app.emoji.LoadCallback;
import app.emoji.MetadataLoader;
import app.firebase.AppInstance;
import app.font.FontProviders;
import app.media.TimelinePeriod;
import app.persist.EventStore;
import app.persist.PersistEventTask;
import app.picker.PickerRequest;
import app.player.Playback;
import app.player.PlayerHolder;
import app.scheduling.EventScheduler;
import app.state.StateHolder;
import app.task.CompletionSource;
import app.transport.TransportContext;
import app.transport.TransportEvent;

import channel.Callback;

import com.google.common.collect.ImmutableList;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;

import ir.fensanor.app.MainActivity;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/* Runs one of several deferred actions, selected by kind. */
public final class DeferredTask implements Runnable {
    /**
     * Selects the branch in run(). Any value outside 0 to 10 runs the default scheduling branch,
     * which dereferences scheduleCallback.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /** Told the outcome of a kind 11 scheduling: null on success, else the error. */
    public ScheduleCallback scheduleCallback;

    /**
     * This constructor leaves scheduleCallback unset. The kind comes last, e.g. new
     * DeferredTask(holder, callback, path, 3) reports a finished import or export.
     */
    public DeferredTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaEventDispatcher mediaEventDispatcher = (MediaEventDispatcher) this.first;
                ((MediaEventListener) this.second).onFormatChanged(mediaEventDispatcher.windowIndex, mediaEventDispatcher.mediaPeriodId, (MediaLoadInfo) this.third);
                return;
            case 1:
                Integer num = (Integer) this.first;
                AudioEngineChannel audioEngineChannel = (AudioEngineChannel) this.second;
                Callback callback = (Callback) this.third;
                try {
                    // The native call runs on the thread executing this task. Its result or any
                    // Exception is posted to the channel's main handler, and the callback is
                    // handed over only through that handler.
                    boolean result = NativeAudioBridge.INSTANCE.setBackingTranspose(num);
                    audioEngineChannel.mainHandler.post(new NotificationDelegateTask(0, audioEngineChannel, callback, result));
                    return;
                } catch (Exception e) {
                    audioEngineChannel.mainHandler.post(new BackingTrackErrorTask(audioEngineChannel, callback, e, 1));
                    return;
                }
            case 2:
                PickerRequest holder = (PickerRequest) this.first;
                Uri uri = (Uri) this.second;
                Callback callback2 = (Callback) this.third;
                File importedFile = null;
                try {
                    MainActivity mainActivity = (MainActivity) holder.owner;
                    // Imports go to a fixed subdirectory of the cache dir, created on demand. If
                    // it can't be created, the import ends as import_failed.
                    File file = new File(mainActivity.getCacheDir(), "offline_project_imports");
                    if (file.exists() || file.mkdirs()) {
                        // The size stays unknown (-1) when it cannot be read
                        long size = -1L;
                        try {
                            // The provider is asked for the _size column. A null cursor, no row, a
                            // null value or any query error leaves size at -1.
                            Cursor query = mainActivity.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
                            if (query != null) {
                                long querySize;
                                try {
                                    querySize = query.moveToFirst() && !query.isNull(0) ? query.getLong(0) : -1L;
                                } catch (Throwable queryError) {
                                    CloseableKt.closeFinally(query, queryError);
                                    throw queryError;
                                }
                                query.close();
                                size = querySize;
                            }
                        } catch (Throwable ignored) {
                            // Keeps the size unknown
                        }
                        // Sizes above 2,147,483,648 bytes (2 GiB) are rejected up front. An
                        // unknown size (-1) or zero passes, and only a positive size is checked
                        // against free space.
                        if (size <= 2147483648L) {
                            // At least 134,217,728 bytes (128 MiB) must stay free after the
                            // import, e.g. with 1,000 MiB usable a 900 MiB file fails, because
                            // 1,000 - 128 = 872 is below 900.
                            if (size > 0L && file.getUsableSpace() - 134217728L < size) {
                                throw new IllegalStateException("Not enough free space to import this project");
                            }
                            // The name stays empty when it cannot be read
                            String str = "";
                            try {
                                // The display name only picks the cached file's extension, so an
                                // unreadable name still allows the import, stored as a .bin file.
                                Cursor query2 = mainActivity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                                if (query2 != null) {
                                    String string;
                                    try {
                                        if (query2.moveToFirst()) {
                                            string = query2.getString(0);
                                            if (string == null) {
                                                string = "";
                                            }
                                        } else {
                                            string = "";
                                        }
                                    } catch (Throwable queryError) {
                                        CloseableKt.closeFinally(query2, queryError);
                                        throw queryError;
                                    }
                                    query2.close();
                                    str = string;
                                }
                            } catch (Throwable ignored) {
                                str = "";
                            }
                            // Each import gets a fresh random UUID name. The project extension is
                            // kept only when the display name ends with it, ignoring case, e.g.
                            // "Song.AVAKOPROJECT" gives <uuid>.avakoproject and "song.zip" gives
                            // <uuid>.bin. importedFile is set before the copy so the catch can
                            // delete a partial file.
                            importedFile = new File(file, UUID.randomUUID() + (StringsKt.endsWith(str, ".avakoproject", true) ? ".avakoproject" : ".bin"));
                            InputStream openInputStream = mainActivity.getContentResolver().openInputStream(uri);
                            try {
                                if (openInputStream != null) {
                                    FileOutputStream fileOutputStream = new FileOutputStream(importedFile);
                                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
                                    try {
                                        byte[] buffer = new byte[8192];
                                        long copied = 0L;
                                        // The limits are enforced again while copying, because the
                                        // reported size may be missing or wrong. copied counts
                                        // bytes read so far, and a chunk that takes it past 2 GiB
                                        // throws before it is written, so exactly 2,147,483,648
                                        // bytes are still accepted.
                                        while (true) {
                                            int read = openInputStream.read(buffer);
                                            if (read < 0) {
                                                break;
                                            }
                                            copied += (long) read;
                                            if (copied <= 2147483648L) {
                                                // Free space is rechecked before every chunk is
                                                // written. Once it is at or below 128 MiB the import
                                                // stops, even when no size was known up front.
                                                if (file.getUsableSpace() > 134217728L) {
                                                    bufferedOutputStream.write(buffer, 0, read);
                                                } else {
                                                    throw new IllegalStateException("Not enough free space to import this project");
                                                }
                                            } else {
                                                throw new IllegalStateException("Selected project package is too large");
                                            }
                                        }
                                    } catch (Throwable copyError) {
                                        CloseableKt.closeFinally(bufferedOutputStream, copyError);
                                        throw copyError;
                                    }
                                    bufferedOutputStream.close();
                                } else {
                                    // A null stream from the resolver is reported as import_failed
                                    // with this message.
                                    throw new IllegalArgumentException("Cannot open selected project");
                                }
                            } catch (Throwable streamError) {
                                CloseableKt.closeFinally(openInputStream, streamError);
                                throw streamError;
                            }
                            // Both streams are closed before the path is posted, so the buffered
                            // output has been written out by then.
                            openInputStream.close();
                            String absolutePath = importedFile.getAbsolutePath();
                            ((Handler) holder.handle).post(new DeferredTask(holder, callback2, absolutePath, 3));
                            return;
                        } else {
                            throw new IllegalStateException("Selected project package is too large");
                        }
                    } else {
                        throw new IllegalStateException("Cannot create import cache");
                    }
                } catch (Throwable th) {
                    // The cache file, partly or fully written, is deleted on any failure. If the
                    // failure came before the name was chosen, there is nothing to delete.
                    if (importedFile != null) {
                        importedFile.delete();
                    }
                    // A null message falls back to a fixed text. The error is posted as
                    // CallbackTask kind 2 with code import_failed, which clears the request.
                    String message = th.getMessage();
                    if (message == null) {
                        message = "Project import failed";
                    }
                    ((Handler) holder.handle).post(new CallbackTask(holder, callback2, "import_failed", message, 2));
                    return;
                }
            case 3:
                PickerRequest finishedHolder = (PickerRequest) this.first;
                // Both request fields are cleared before success, mirroring the error path in
                // CallbackTask kind 2. third is the imported file's path or the exported URI
                // string.
                finishedHolder.pendingResult = null;
                finishedHolder.destination = null;
                ((Callback) this.second).success((String) this.third);
                return;
            case 4:
                ViewGroup viewGroup = (ViewGroup) this.first;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                androidx.fragment.app.f_2 effect = (androidx.fragment.app.f_2) this.third;
                Intrinsics.checkNotNullParameter(effect, "this$0");
                View view = (View) this.second;
                // The view's transition on the container is ended before the effect is passed on.
                viewGroup.endViewTransition(view);
                effect.c.a.c(effect);
                return;
            case 5:
                androidx.fragment.app.o_2 controller = (androidx.fragment.app.o_2) this.third;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                F0_2 inOperation = (F0_2) this.first;
                androidx.fragment.app.I_2 inFragment = inOperation.c;
                F0_2 outOperation = (F0_2) this.second;
                androidx.fragment.app.I_2 outFragment = outOperation.c;
                y0_2 transitionSupport = androidx.fragment.app.t0_2.a;
                Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                if (controller.o) {
                    outFragment.getEnterTransitionCallback();
                    return;
                }
                inFragment.getEnterTransitionCallback();
                return;
            case 6:
                EmojiConfigLoader configLoader = (EmojiConfigLoader) this.first;
                LoadCallback loadCallback = (LoadCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                configLoader.getClass();
                try {
                    // A null LoaderConfig means no font provider was found. It is turned into an
                    // exception so it takes the same failure path as any thrown error.
                    LoaderConfig loaderConfig = FontProviders.create(configLoader.context);
                    if (loaderConfig != null) {
                        FontMetadataLoader metadataLoader = (FontMetadataLoader) loaderConfig.loader;
                        // The executor is stored while holding the loader's lock. The load is then
                        // started with a callback that wraps the same executor.
                        synchronized (metadataLoader.lock) {
                            metadataLoader.executor = threadPoolExecutor;
                        }
                        ((MetadataLoader) loaderConfig.loader).load(new ExecutorLoadCallback(loadCallback, threadPoolExecutor));
                    } else {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable th2) {
                    // On any failure, including one thrown by load after the executor was stored,
                    // the callback is told and the executor is shut down.
                    loadCallback.onFailed(th2);
                    threadPoolExecutor.shutdown();
                }
                return;
            case 7:
                Intent intent = (Intent) this.second;
                CompletionSource completionSource = (CompletionSource) this.third;
                ((com.google.firebase.messaging.h_2) this.first).getClass();
                try {
                    ((com.google.firebase.messaging.h_2) this.first).handleIntent(intent);
                    return;
                } finally {
                    // The source is completed with null in finally, so waiters are released even
                    // when handling the intent throws. The exception still propagates.
                    completionSource.setResult(null);
                }
            case 8:
                FlutterFirebaseCorePlugin.n((FlutterFirebaseCorePlugin) this.first, (AppInstance) this.second, (CompletionSource) this.third);
                return;
            case 9:
                FlutterFirebaseMessagingPlugin.p((FlutterFirebaseMessagingPlugin) this.first, (Map) this.second, (CompletionSource) this.third);
                return;
            case 10:
                PlayerHolder playerHolder = (PlayerHolder) this.first;
                playerHolder.getClass();
                ImmutableList periods = ((ImmutableList.Builder) this.second).build();
                EventCollector collector = playerHolder.collector;
                Playback playback = collector.player;
                playback.getClass();
                StateHolder tracker = collector.tracker;
                tracker.getClass();
                // items becomes a copy of the built list. Only a non-empty list updates primary
                // (its first element) and secondary (third, which must then be non-null). E.g.
                // periods [A, B] with third C give primary A and secondary C, while an empty list
                // leaves both as they were.
                tracker.items = ImmutableList.copyOf(periods);
                if (!periods.isEmpty()) {
                    tracker.primary = (MediaPeriodId) periods.get(0);
                    MediaPeriodId mediaPeriodId = (MediaPeriodId) this.third;
                    mediaPeriodId.getClass();
                    tracker.secondary = mediaPeriodId;
                }
                // The handle is computed only when none is set yet, from the playback, the new
                // items, primary and owner. Either way the tracker is then updated with the
                // current timeline.
                if (((MediaPeriodId) tracker.handle) == null) {
                    tracker.handle = StateHolder.findCurrentPeriod(playback, (ImmutableList) tracker.items, (MediaPeriodId) tracker.primary, (TimelinePeriod) tracker.owner);
                }
                tracker.update(playback.timeline());
                return;
            default:
                EventScheduler scheduler = (EventScheduler) this.first;
                TransportContext transportContext = (TransportContext) this.second;
                TransportEvent transportEvent = (TransportEvent) this.third;
                scheduler.getClass();
                Logger logger = EventScheduler.logger;
                try {
                    // Backends are looked up by backendName. An unregistered name logs a warning,
                    // and the event is dropped with an error to the callback.
                    TransportBackend backend = scheduler.backends.get(transportContext.backendName);
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", transportContext.backendName);
                        logger.warning(format);
                        scheduleCallback.onSchedule(new IllegalArgumentException(format));
                        return;
                    }
                    ((EventStore) scheduler.guard).runGuarded(new PersistEventTask(scheduler, transportContext, ((EventDecorator) backend).decorate(transportEvent)));
                    scheduleCallback.onSchedule(null);
                    return;
                } catch (Exception e5) {
                    logger.warning("Error scheduling event " + e5.getMessage());
                    scheduleCallback.onSchedule(e5);
                    return;
                }
        }
    }

    /**
     * Builds the kind 11 scheduling task. It is the only constructor that sets scheduleCallback.
     */
    public DeferredTask(EventScheduler scheduler, TransportContext transportContext, ScheduleCallback scheduleCallback, TransportEvent transportEvent) {
        this.kind = 11;
        this.first = scheduler;
        this.second = transportContext;
        this.third = transportEvent;
        this.scheduleCallback = scheduleCallback;
    }
}
