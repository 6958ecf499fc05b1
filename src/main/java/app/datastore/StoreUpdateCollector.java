package app.datastore;

import com.google.crypto.tink.shaded.protobuf.i0_2;

import contexts.Resumable;

import core.UnitHolder;

import coroutines.SuspendState;

import functions.OneArgFunction;
import functions.TwoArgFunction;

import lambdas.SuspendBlock;

import prefs.MutablePrefs;

/**
 * Edit block for a preference store. It applies action to the MutablePrefs it receives and
 * finishes without ever suspending.
 */
public final class StoreUpdateCollector extends SuspendBlock implements TwoArgFunction {

    public final OneArgFunction action;
    public Object value;

    public StoreUpdateCollector(OneArgFunction function, Resumable continuation) {
        super(2, continuation);
        this.action = function;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh copy bound to this prefs object and runs it at once, so
        // concurrent edits never share a value field.
        StoreUpdateCollector collector = (StoreUpdateCollector) create((MutablePrefs) obj, (Resumable) obj2);
        UnitHolder unit = UnitHolder.INSTANCE;
        collector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        StoreUpdateCollector collector = new StoreUpdateCollector(this.action, continuation);
        // The prefs object is kept here until invokeSuspend reads it.
        collector.value = obj;
        return collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        i0_2.K(obj);
        // The action edits the prefs object in place; whatever it returns is ignored.
        this.action.invoke((MutablePrefs) this.value);
        return UnitHolder.INSTANCE;
    }
}
