/*
 * Builds the androidx DataStore preference store for a given name and offers a blocking update.
 * The constructor makes two StoreCallback instances, one as the handler passed to StoreDelegate
 * and ProgressListener and one that supplies the migrations. It builds a scope on the I/O
 * dispatcher joined with a supervisor job, and then creates the store once inside StoreDelegate
 * under its lock. updateData later runs an UpdateDataBlock on this store with runBlocking.
 */
package app.datastore;

import android.content.Context;

import channel.ModeWrapper;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import delegates.StoreDelegate;

import factories.KindTask;

import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import prefs.MutablePrefs;

import producers.ContextTask;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import storage.FileStore;
import storage.MigrationStep;
import storage.ProgressListener;

public final class SettingsStore {

    public final String name;
    public final ModeWrapper dataStore;
    public final ThreadLocal scopeLock = new ThreadLocal();

    /**
     * Property reference for the dataStore getter; the delegate's null check below is made on it.
     */
    public static final KProperty[] delegates;
    static {
        PropertyReference1Impl property = new PropertyReference1Impl(CallableReference.NO_RECEIVER, SettingsStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        Reflection.property1(property);
        delegates = new KProperty[]{property};
    }

    public SettingsStore(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "name");
        this.name = str;
        // The kind 0 callback, wrapped in a ModeWrapper, goes to both StoreDelegate and
        // ProgressListener. The kind 1 callback is called once with the application context to
        // produce the migrations list.
        StoreCallback corruptionCallback = new StoreCallback(this, 0);
        ModeWrapper corruptionHandler = new ModeWrapper(corruptionCallback, 9);
        StoreCallback migrationsCallback = new StoreCallback(this, 1);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext base = Dispatchers.getIO();
        CompletableJob scope = SupervisorKt.SupervisorJob(null);
        CoroutineContext combined = base;
        base.getClass();
        // Adds the job to the I/O context, keeping the interceptor outermost.
        if ((CoroutineContext) scope != EmptyCoroutineContext.INSTANCE) {
            CoroutineContext rest = base.minusKey(scope.getKey());
            EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
            // Dispatchers.getIO() is itself the interceptor, so here rest without the interceptor
            // is empty, and the result is the supervisor job plus the I/O dispatcher.
            if (rest == empty) {
                combined = scope;
            } else {
                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                ContinuationInterceptor interceptor = (ContinuationInterceptor) rest.get(interceptorKey);
                if (interceptor == null) {
                    combined = rest.plus(scope);
                } else {
                    CoroutineContext withoutInterceptor = rest.minusKey(interceptorKey);
                    if (withoutInterceptor == empty) {
                        combined = scope.plus(interceptor);
                    } else {
                        CoroutineContext left = withoutInterceptor.plus(scope);
                        combined = left.plus(interceptor);
                    }
                }
            }
        }
        // If the combined context has no Job, a new Job is added to it.
        if (combined.get(Job.Key) == null) {
            combined = combined.plus(JobKt.Job(null));
        }
        CoroutineScope scopeHolder = CoroutineScopeKt.CoroutineScope(combined);
        StoreDelegate delegate = new StoreDelegate(str, corruptionHandler, migrationsCallback, scopeHolder);
        Intrinsics.checkNotNullParameter(delegates[0], "property");
        // Double-checked creation: instance is read without the lock and read again under
        // delegate.lock, so this delegate builds it at most once.
        ModeWrapper instance = delegate.instance;
        if (instance == null) {
            synchronized (delegate.lock) {
                if (delegate.instance == null) {
                    // The application context is used instead of the given one, so the store and
                    // its file producer keep only the application-wide context.
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                    List migrations = (List) migrationsCallback.invoke(applicationContext);
                    ContextTask fileProducer = new ContextTask(applicationContext, 2, delegate);
                    FileStore storage = new FileStore(new KindTask(fileProducer, 3));
                    // All migrations are wrapped in a single MigrationStep.
                    List migrationSteps = CollectionsKt.listOf(new MigrationStep(migrations, null));
                    ProgressListener store = new ProgressListener(storage, migrationSteps, corruptionHandler, scopeHolder);
                    ModeWrapper wrapped = new ModeWrapper(store, 11);
                    delegate.instance = new ModeWrapper(wrapped, 11);
                }
                instance = delegate.instance;
                Intrinsics.checkNotNull(instance);
            }
        }
        this.dataStore = instance;
    }

    // Blocks the calling thread until the update has run.
    public final void updateData(Function1 function) throws InterruptedException {
        // Calling this on the main thread blocks that thread for the whole update. An interruption
        // while waiting is thrown as InterruptedException.
        MutablePrefs updated = (MutablePrefs) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new UpdateDataBlock(this, function, null));
    }
}
