package app.guide;

import android.util.Log;

import app.network.AppSettings;
import app.storage.LocalStore;
import app.storage.StoreTask;
import app.sync.LogCollector;
import app.sync.BackupTransfer;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Three support actions chosen by action. create and invoke always build a new instance for the same action,
 * and any value other than 0 or 1 becomes 2.
 */
public final class SupportActions extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 = reset settings, 1 = send logs, otherwise = run a store task
    public final int action;

    /** Where a send-logs run hands its status text (onResult); null for none. */
    public Function1 resultCallback;

    /** The support actions of a send-logs request whose status text goes to onResult. */
    public SupportActions(Function1 onResult) {
        this(1, null);
        this.resultCallback = onResult;
    }

    /** Hands the status text of a send-logs run to its requester. */
    public final void onResult(Object result) {
        if (resultCallback != null) {
            resultCallback.invoke(result);
        }
    }

    public SupportActions(int action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (action) {
            case 0:
                return new SupportActions(0, continuation);
            case 1:
                return new SupportActions(1, continuation);
            default:
                return new SupportActions(2, continuation);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Continuation completion = (Continuation) continuation;
        switch (action) {
            case 0:
                {
                    SupportActions task = new SupportActions(0, completion);
                    Unit unit = Unit.INSTANCE;
                    task.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                // Only this action returns what j produced, the status text. The other two return
                // the unit value.
                return new SupportActions(1, completion).invokeSuspend(Unit.INSTANCE);
            default:
                {
                    SupportActions task = new SupportActions(2, completion);
                    Unit unit = Unit.INSTANCE;
                    task.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (action) {
            case 0:
                ResultKt.throwOnFailure(result);
                AppSettings.settings().prefs.edit().clear().apply();
                return Unit.INSTANCE;
            case 1:
                {
                    ResultKt.throwOnFailure(result);
                    String status;
                    try {
                        // Success and failure both end as a status string, so an exception never
                        // leaves this method. An exception with no message is reported by its
                        // simple class name.
                        status = "Sent \u2713 Code ".concat(BackupTransfer.upload("logs", LogCollector.collect(8388608)));
                    } catch (Exception e) {
                        Log.w("Support", "send logs failed", e);
                        String message = e.getMessage();
                        status = "Couldn't send: ".concat(message == null ? e.getClass().getSimpleName() : message);
                    }
                    return status;
                }
            default:
                {
                    ResultKt.throwOnFailure(result);
                    LocalStore store = AppSettings.localStore();
                    // The task is only queued on the store's executor; this returns before it
                    // runs.
                    store.executor.submit(new StoreTask(store, 7));
                    return Unit.INSTANCE;
                }
        }
    }
}
