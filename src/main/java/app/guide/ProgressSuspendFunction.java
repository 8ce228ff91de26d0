/*
 * Runs one piece of work for an account's PlaybackProgress entry inside a coroutine. invoke calls
 * create to make a fresh copy bound to the new continuation, then runs invokeSuspend on that copy.
 * No branch suspends, so each one finishes within a single invokeSuspend call. Series entries are
 * recognised by a non-null seriesId, and movie entries by a key of "m:" followed by a numeric id.
 */
package app.guide;

import kotlin.ResultKt;
import app.network.AppSettings;
import app.storage.PlaybackProgress;
import app.vod.VodRepository;
import app.xtream.Account;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

// Mode 0 loads the item behind a progress entry, 1 deletes the entry, 2 loads a movie, 3 loads a series.
public final class ProgressSuspendFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final PlaybackProgress progress;
    public final Account account;

    /**
     * This constructor is used for modes 0 to 2. Mode 3 uses the constructor at the end of the
     * class, which takes account and progress in the opposite order.
     */
    public ProgressSuspendFunction(PlaybackProgress progress, Account account, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.progress = progress;
        this.account = account;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.mode) {
            case 0: {
                Account account = this.account;
                return new ProgressSuspendFunction(this.progress, account, continuation, 0);
            }
            case 1: {
                Account account = this.account;
                return new ProgressSuspendFunction(this.progress, account, continuation, 1);
            }
            case 2: {
                Account account = this.account;
                return new ProgressSuspendFunction(this.progress, account, continuation, 2);
            }
            default:
                // Any mode other than 0 to 2 is rebuilt through the mode-3 constructor, so it
                // becomes mode 3.
                return new ProgressSuspendFunction(this.account, this.progress, continuation);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int mode = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (mode) {
            case 0:
                return ((ProgressSuspendFunction) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1: {
                ProgressSuspendFunction function = (ProgressSuspendFunction) this.create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                // Mode 1 ignores invokeSuspend's value and returns Unit itself.
                function.invokeSuspend(unit);
                return unit;
            }
            case 2:
                return ((ProgressSuspendFunction) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ProgressSuspendFunction) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                long accountId = this.account.id;
                // throwOnFailure rethrows the exception if the incoming result holds a failure.
                ResultKt.throwOnFailure(result);
                PlaybackProgress progress = this.progress;
                // Series entries are resolved through the account's series repository; every other
                // entry is treated as a movie.
                if (progress.seriesId != null) {
                    VodRepository items = AppSettings.catalogs().series.forAccount(accountId);
                    // When forAccount returns null for the account, the result is null.
                    if (items != null) {
                        return items.findItem(progress.seriesId.longValue());
                    }
                } else {
                    // "m:1234" parses to 1234. A key without the prefix is parsed unchanged, and
                    // text that is not a number gives null, which makes the whole result null.
                    Number key = StringsKt.toLongOrNull(StringsKt.removePrefix(progress.key, "m:"));
                    if (key != null) {
                        long id = key.longValue();
                        VodRepository items = AppSettings.catalogs().movies.forAccount(accountId);
                        if (items != null) {
                            return items.findItem(id);
                        }
                    }
                }
                return null;
            }
            case 1: {
                long accountId = this.account.id;
                ResultKt.throwOnFailure(result);
                PlaybackProgress progress = this.progress;
                Long seriesId = progress.seriesId;
                if (seriesId != null) {
                    // Deleting a series entry removes every progress row with that series id for
                    // the account, not just this entry's key.
                    AppSettings.progressStore().database.execute("DELETE FROM progress WHERE account_id=? AND series_id=?", accountId, seriesId);
                } else {
                    // Movie entries are removed by their key alone.
                    AppSettings.progressStore().remove(accountId, progress.key);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                Number key = StringsKt.toLongOrNull(StringsKt.removePrefix(this.progress.key, "m:"));
                if (key != null) {
                    long id = key.longValue();
                    VodRepository items = AppSettings.catalogs().movies.forAccount(this.account.id);
                    if (items != null) {
                        return items.findItem(id);
                    }
                }
                return null;
            }
            default: {
                ResultKt.throwOnFailure(result);
                VodRepository items = AppSettings.catalogs().series.forAccount(this.account.id);
                // Mode 3 requires a non-null seriesId; unboxing a null seriesId throws a
                // NullPointerException.
                return items != null ? items.findItem(this.progress.seriesId.longValue()) : null;
            }
        }
    }

    public ProgressSuspendFunction(Account account, PlaybackProgress progress, Continuation continuation) {
        super(2, continuation);
        this.mode = 3;
        this.account = account;
        this.progress = progress;
    }
}
