/*
 * Runs once, across all tasks that share the same AtomicBoolean: when invoked, it posts a
 * ReadResultTask built from the stored callback, the number 19 and the params map to the held
 * MainActivity's UI thread.
 */
package app.audio;

import channel.Callback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.referral.ActivityHolder;
import ir.fensanor.app.MainActivity;
import common.ReadResultTask;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainActivityLaunchTask implements Function0 {
    public final AtomicBoolean launched;
    public final ActivityHolder activityHolder;
    public final Callback callback;
    public final LinkedHashMap params;

    public MainActivityLaunchTask(AtomicBoolean launched, ActivityHolder activityHolder, Callback callback, LinkedHashMap params) {
        this.launched = launched;
        this.activityHolder = activityHolder;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final Object invoke() {
        AtomicBoolean done = this.launched;
        final Callback callback = this.callback;
        final LinkedHashMap params = this.params;
        // compareAndSet lets only the first invocation flip the shared flag, so any later call on
        // this or another task holding the same flag posts nothing; nothing here resets it.
        if (done.compareAndSet(false, true)) {
            ((MainActivity) this.activityHolder.activity).runOnUiThread(new ReadResultTask(callback, 19, params));
        }
        return Unit.INSTANCE;
    }
}
