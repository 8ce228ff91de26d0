/*
 * Coroutine body that runs one FormatStatTask inside a database transaction on the given local
 * store. The task gets the key collection, the store, the id and the inverted flag. create copies
 * all four fields onto a new instance. invoke runs that copy and always returns Unit, discarding
 * what invokeSuspend returns.
 */
package app.guide;

import app.storage.FormatStatTask;
import app.storage.LocalStore;

import java.util.Collection;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SubtitleSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final long id;
    public final List keys;
    public final boolean flag;

    public SubtitleSyncJob(LocalStore store, long id, List keys, boolean flag, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.id = id;
        this.keys = keys;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        return new SubtitleSyncJob(store, id, keys, flag, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        SubtitleSyncJob job = (SubtitleSyncJob) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The flag is negated before it reaches the task, so true here means the task receives
        // false.
        store.db.runInTransaction(new FormatStatTask((Collection) keys, store, id, !flag, 1));
        return Unit.INSTANCE;
    }
}
