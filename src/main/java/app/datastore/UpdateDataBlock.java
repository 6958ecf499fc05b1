package app.datastore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Body of SettingsStore.updateData: edits the store with the function and returns the
 * preferences the store kept. It completes without suspending.
 */
public final class UpdateDataBlock extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettingsStore store;
    public final Function1 function;

    public UpdateDataBlock(SettingsStore store, Function1 function, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.function = function;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateDataBlock) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateDataBlock(this.store, this.function, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return this.store.dataStore.edit(new StoreUpdateCollector(this.function, null));
    }
}
