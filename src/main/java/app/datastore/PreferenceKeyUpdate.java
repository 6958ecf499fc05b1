package app.datastore;

import com.google.crypto.tink.shaded.protobuf.i0_2;

import contexts.Resumable;

import core.UnitHolder;

import coroutines.SuspendState;

import functions.TwoArgFunction;

import lambdas.SuspendBlock;

import prefs.MutablePrefs;
import prefs.PrefKey;

/**
 * Edit block that writes key under the PrefKey held in preferences. It completes without
 * suspending.
 */
public final class PreferenceKeyUpdate extends SuspendBlock implements TwoArgFunction {

    public final PrefKey preferences;
    public final Long key;
    public Object value;

    public PreferenceKeyUpdate(PrefKey prefKey, Long longValue, Resumable continuation) {
        super(2, continuation);
        this.preferences = prefKey;
        this.key = longValue;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Binds a fresh copy to the given prefs object and runs it synchronously, returning Unit.
        PreferenceKeyUpdate preferenceKeyUpdate = (PreferenceKeyUpdate) create((MutablePrefs) obj, (Resumable) obj2);
        UnitHolder unitHolder = UnitHolder.INSTANCE;
        preferenceKeyUpdate.invokeSuspend(unitHolder);
        return unitHolder;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        PreferenceKeyUpdate preferenceKeyUpdate = new PreferenceKeyUpdate(this.preferences, this.key, continuation);
        // The prefs object is held until invokeSuspend performs the write.
        preferenceKeyUpdate.value = obj;
        return preferenceKeyUpdate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        i0_2.K(obj);
        ((MutablePrefs) this.value).set(this.preferences, this.key);
        return UnitHolder.INSTANCE;
    }
}
