package app.datastore;

import android.content.Context;

import channel.ModeWrapper;

import com.google.firebase.messaging.e_2;

import contexts.CombinedExecutionContext;
import contexts.EmptyExecutionContext;
import contexts.ExecutionContext;
import contexts.Interceptor;
import contexts.InterceptorKey;

import delegates.StoreDelegate;

import factories.KindTask;

import functions.OneArgFunction;

import java.util.List;

import jobs.AudioMixParams;
import jobs.Blocking;
import jobs.JobKey;
import jobs.RootJob;
import jobs.TimedSpectrum;

import prefs.MutablePrefs;

import producers.ContextTask;

import reflection.PropertyRef;

import runtime.AndroidChecks;
import runtime.CallableRef;
import runtime.PropertyRefImpl;
import runtime.Reflect;

import scheduling.IoScheduler;
import scheduling.SchedulerDispatcher;

import scopes.ScopeHolder;

import storage.FileStore;
import storage.MigrationStep;
import storage.ProgressListener;

/**
 * Wraps a named preference store whose instance is built lazily by a StoreDelegate.
 */
public final class SettingsStore {

    public final String name;
    public final ModeWrapper dataStore;
    public final ThreadLocal scopeLock = new ThreadLocal();

    public static final PropertyRef[] delegates;
    static {
        // This property reference is the one requireParam checks before the store instance is
        // first read.
        PropertyRefImpl property = new PropertyRefImpl(CallableRef.NO_RECEIVER, SettingsStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        Reflect.factory.getClass();
        delegates = new PropertyRef[]{property};
    }

    public SettingsStore(Context context, String str) {
        AndroidChecks.requireParam("context", context);
        AndroidChecks.requireParam("name", str);
        this.name = str;
        StoreCallback corruptionCallback = new StoreCallback(this, 0);
        ModeWrapper corruptionHandler = new ModeWrapper(corruptionCallback, 9);
        StoreCallback migrationsCallback = new StoreCallback(this, 1);
        SchedulerDispatcher defaultDispatcher = AudioMixParams.scheduler;
        ExecutionContext base = IoScheduler.dispatcher;
        RootJob scope = new RootJob();
        ExecutionContext combined = base;
        base.getClass();
        // Adds the job to the I/O context, keeping the interceptor outermost.
        if (scope != EmptyExecutionContext.INSTANCE) {
            ExecutionContext rest = base.without(scope.getKey());
            EmptyExecutionContext empty = EmptyExecutionContext.INSTANCE;
            if (rest == empty) {
                combined = scope;
            } else {
                InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                Interceptor interceptor = (Interceptor) rest.get(interceptorKey);
                if (interceptor == null) {
                    combined = new CombinedExecutionContext(rest, scope);
                } else {
                    ExecutionContext withoutInterceptor = rest.without(interceptorKey);
                    if (withoutInterceptor == empty) {
                        combined = new CombinedExecutionContext(scope, interceptor);
                    } else {
                        CombinedExecutionContext left = new CombinedExecutionContext(withoutInterceptor, scope);
                        combined = new CombinedExecutionContext(left, interceptor);
                    }
                }
            }
        }
        // If the combined context has no element under JobKey, a TimedSpectrum is added to it.
        if (combined.get(JobKey.INSTANCE) == null) {
            combined = combined.plus(new TimedSpectrum());
        }
        ScopeHolder scopeHolder = new ScopeHolder(combined);
        StoreDelegate delegate = new StoreDelegate(str, corruptionHandler, migrationsCallback, scopeHolder);
        AndroidChecks.requireParam("property", delegates[0]);
        ModeWrapper instance = delegate.instance;
        // Double-checked creation: the first read happens without the lock and the second inside
        // it. Only one store is ever built per delegate.
        if (instance == null) {
            synchronized (delegate.lock) {
                if (delegate.instance == null) {
                    // The store is built from the application context, not from the caller's
                    // context.
                    Context applicationContext = context.getApplicationContext();
                    AndroidChecks.requireValue("applicationContext", applicationContext);
                    // The migrations callback runs once, only when the store is first created.
                    List migrations = (List) migrationsCallback.invoke(applicationContext);
                    ContextTask fileProducer = new ContextTask(applicationContext, 2, delegate);
                    FileStore storage = new FileStore(new KindTask(fileProducer, 3));
                    List migrationSteps = e_2.C(new MigrationStep(migrations, null));
                    ProgressListener store = new ProgressListener(storage, migrationSteps, corruptionHandler, scopeHolder);
                    ModeWrapper wrapped = new ModeWrapper(store, 11);
                    // The instance is published only after it is fully wrapped. Readers outside
                    // the lock never see a partial store.
                    delegate.instance = new ModeWrapper(wrapped, 11);
                }
                instance = delegate.instance;
                AndroidChecks.requireNonNull(instance);
            }
        }
        this.dataStore = instance;
    }

    // Blocks the calling thread until the update has run.
    public final void updateData(OneArgFunction function) {
        MutablePrefs updated = (MutablePrefs) Blocking.runBlocking(new UpdateDataBlock(this, function, null));
    }
}
