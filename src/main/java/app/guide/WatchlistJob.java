/*
 * Runs one of four database operations for a VOD item and an account as a coroutine body. Variant
 * 0 runs WatchlistProgressTask in a transaction and returns its Boolean; 1 reports whether a
 * watchlist row exists; 2 loads progress for the item key; the default clears progress. create()
 * builds a fresh job with the same variant, item and account, and invoke() creates that job and
 * runs it at once.
 */
package app.guide;

import app.network.AppSettings;
import app.storage.LocalStore;
import app.storage.WatchlistProgressTask;
import app.vod.VodItem;
import app.vod.VodKind;
import app.xtream.Account;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.Collection;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

// Watchlist and progress work for one VOD item on one account; the variant selects the operation.
public final class WatchlistJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final VodItem item;
    public final Account account;

    /**
     * This three-argument constructor always sets variant 3, so it only builds the
     * progress-clearing job; variants 0 to 2 come from the four-argument constructor, which takes
     * account and item in the reverse order.
     */
    public WatchlistJob(VodItem item, Account account, Continuation continuation) {
        super(2, continuation);
        this.variant = 3;
        this.item = item;
        this.account = account;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each case passes its arguments in the order its constructor expects; the scope object is
        // not used.
        switch (this.variant) {
            case 0:
                return new WatchlistJob(this.account, this.item, continuation, 0);
            case 1:
                return new WatchlistJob(this.account, this.item, continuation, 1);
            case 2:
                return new WatchlistJob(this.account, this.item, continuation, 2);
            default:
                return new WatchlistJob(this.item, this.account, continuation);
        }
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int variant = this.variant;
        CoroutineScope scope = (CoroutineScope) first;
        Continuation completion = (Continuation) second;
        switch (variant) {
            case 0:
                // Variants 0 to 2 return invokeSuspend's result, either a Boolean or the progress
                // lookup, to the caller.
                return ((WatchlistJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((WatchlistJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((WatchlistJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                {
                    // The default variant discards invokeSuspend's result and always returns Unit.
                    WatchlistJob job = (WatchlistJob) create(scope, completion);
                    Unit unit = Unit.INSTANCE;
                    job.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        switch (this.variant) {
            case 0:
                {
                    // Rethrows if the resume argument carries a failure, before any database
                    // access.
                    ResultKt.throwOnFailure(arg);
                    LocalStore store = AppSettings.localStore();
                    long accountId = this.account.id;
                    VodItem item = this.item;
                    return (Boolean) store.db.runInTransaction(new WatchlistProgressTask(store, accountId, item.key(), item.name, item.image));
                }
            case 1:
                ResultKt.throwOnFailure(arg);
                // A non-null result from SELECT 1 means a row exists for this account and key.
                return AppSettings.localStore().db.queryLong("SELECT 1 FROM watchlist WHERE account_id=? AND key=?", new Object[]{this.account.id, this.item.key()}) != null;
            case 2:
                ResultKt.throwOnFailure(arg);
                // Progress is looked up with a one-element key list, so the result covers this
                // item only.
                return AppSettings.localStore().progressByKeys(this.account.id, (Collection) CollectionsKt.listOf(this.item.key()));
            default:
                {
                    long accountId = this.account.id;
                    ResultKt.throwOnFailure(arg);
                    VodItem item = this.item;
                    // Movies clear their own progress row; series clear every progress row of the series.
                    if (item.kind == VodKind.MOVIE) {
                        AppSettings.localStore().deleteProgress(accountId, item.key());
                    } else {
                        LocalStore store = AppSettings.localStore();
                        // Series rows are matched on series_id equal to item.id rather than on the
                        // item key.
                        store.db.execute("DELETE FROM progress WHERE account_id=? AND series_id=?", new Object[]{accountId, item.id});
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    public WatchlistJob(Account account, VodItem item, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.account = account;
        this.item = item;
    }
}
