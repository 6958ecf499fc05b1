/*
 * Coroutine block that stores a Long under a PrefKey in a MutablePrefs. invoke builds a fresh copy
 * through create, which records the MutablePrefs argument in value, and then runs invokeSuspend.
 * invokeSuspend performs the set and returns Unit without suspending.
 */
package app.datastore;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import prefs.MutablePrefs;
import prefs.PrefKey;

public final class PreferenceKeyUpdate extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * preferences holds the PrefKey being written, and key holds the Long value stored under it.
     */
    public final PrefKey preferences;
    public final Long key;
    public Object value;

    public PreferenceKeyUpdate(PrefKey prefKey, Long longValue, Continuation continuation) {
        super(2, continuation);
        this.preferences = prefKey;
        this.key = longValue;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PreferenceKeyUpdate preferenceKeyUpdate = (PreferenceKeyUpdate) create((MutablePrefs) obj, (Continuation) obj2);
        Unit unitHolder = Unit.INSTANCE;
        // The result of invokeSuspend is ignored; invoke always returns Unit.
        preferenceKeyUpdate.invokeSuspend(unitHolder);
        return unitHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PreferenceKeyUpdate preferenceKeyUpdate = new PreferenceKeyUpdate(this.preferences, this.key, continuation);
        preferenceKeyUpdate.value = obj;
        return preferenceKeyUpdate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failed Result, this rethrows its exception before
        // anything is written.
        ResultKt.throwOnFailure(obj);
        ((MutablePrefs) this.value).set(this.preferences, this.key);
        return Unit.INSTANCE;
    }
}
