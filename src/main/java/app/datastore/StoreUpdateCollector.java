/*
 * Coroutine block that hands a MutablePrefs to a plain Function1. invoke builds a new instance
 * through create, which stores the MutablePrefs in value. invokeSuspend then calls action with it
 * once and returns Unit without suspending.
 */
package app.datastore;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import prefs.MutablePrefs;

public final class StoreUpdateCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Called with the MutablePrefs being edited; its return value is ignored.
     */
    public final Function1 action;
    public Object value;

    public StoreUpdateCollector(Function1 function, Continuation continuation) {
        super(2, continuation);
        this.action = function;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StoreUpdateCollector collector = (StoreUpdateCollector) create((MutablePrefs) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        collector.invokeSuspend(unit);
        // Always returns Unit, whatever action produced.
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StoreUpdateCollector collector = new StoreUpdateCollector(this.action, continuation);
        collector.value = obj;
        return collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if resumed with a failed Result, so action is not called in that
        // case.
        ResultKt.throwOnFailure(obj);
        this.action.invoke((MutablePrefs) this.value);
        return Unit.INSTANCE;
    }
}
