/*
 * Runs one of six small database jobs for an account and a channel as a coroutine body, with
 * classId choosing the job. invoke builds a fresh copy through create and runs invokeSuspend on it
 * at once. None of the jobs suspends, so each branch finishes in a single pass. Every job opens
 * the store through AppSettings.localStore() and keys its rows by account.id and the channel's
 * favKey.
 */
package app.player2;

import app.catalog.ChannelRecord;
import kotlin.collections.MapsKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import app.network.AppSettings;
import app.network.Mapper;
import kotlin.ResultKt;
import app.storage.Database;
import app.storage.LocalStore;
import app.storage.RestoreHiddenTask;
import app.storage.WriteTask;
import app.xtream.Account;

import java.util.LinkedHashMap;

public final class ChannelDbAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the job. Values 0 to 4 each pick a branch, and any other value behaves as 5, the
     * restore-hidden job.
     */
    public final int classId;
    public final Account $account;
    public final ChannelRecord $channel;

    public ChannelDbAction(Account account, ChannelRecord channelRecord, Continuation continuation, int classId) {
        super(2, continuation);
        this.classId = classId;
        this.$account = account;
        this.$channel = channelRecord;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    /**
     * Each branch passes on the same captured account and channel, so a copy differs only in its
     * continuation. An unknown classId is normalised to 5.
     */
    public final Continuation create(Continuation continuation, Object value) {
        switch (this.classId) {
            case 0:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 0);
            case 1:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 1);
            case 2:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 2);
            case 3:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 3);
            case 4:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 4);
            default:
                return new ChannelDbAction(this.$account, this.$channel, continuation, 5);
        }
    }

    @Override
    public final Object invoke(Object scope, Object cont) {
        int classId = this.classId;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) cont;
        switch (classId) {
            case 0:
                ChannelDbAction channelDbAction = (ChannelDbAction) create(continuation, coroutineScope);
                Unit unit = Unit.INSTANCE;
                channelDbAction.invokeSuspend(unit);
                return unit;
            case 1:
                return ((ChannelDbAction) create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
            case 2:
                ChannelDbAction channelDbAction2 = (ChannelDbAction) create(continuation, coroutineScope);
                Unit unit2 = Unit.INSTANCE;
                channelDbAction2.invokeSuspend(unit2);
                return unit2;
            case 3:
                return ((ChannelDbAction) create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
            case 4:
                ChannelDbAction channelDbAction3 = (ChannelDbAction) create(continuation, coroutineScope);
                Unit unit3 = Unit.INSTANCE;
                channelDbAction3.invokeSuspend(unit3);
                return unit3;
            default:
                return ((ChannelDbAction) create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int classId = this.classId;
        Unit unit = Unit.INSTANCE;
        ChannelRecord channelRecord = this.$channel;
        Account account = this.$account;
        switch (classId) {
            case 0:
                // Kotlin's throwOnFailure rethrows the exception if the coroutine was resumed with
                // a failure, so no database work runs after an error.
                ResultKt.throwOnFailure(result);
                LocalStore store = AppSettings.localStore();
                long accountId = account.id;
                String favKey = channelRecord.favKey;
                LinkedHashMap linkedHashMap = LocalStore.tables;
                long currentTimeMillis = System.currentTimeMillis();
                Database database = store.db;
                // Job 0 runs WriteTask inside a transaction with the account id, the fav key and
                // the current wall-clock time.
                database.runInTransaction(new WriteTask(store, accountId, favKey, currentTimeMillis));
                return unit;
            case 1:
                ResultKt.throwOnFailure(result);
                LocalStore store2 = AppSettings.localStore();
                long accountId2 = account.id;
                Database database2 = store2.db;
                Object[] args = {Long.valueOf(accountId2)};
                // Job 1 loads every fav_key/xid pair for the account into a map and returns the
                // entry for this channel, or null when the channel has none.
                return MapsKt.toMap(database2.queryList("SELECT fav_key, xid FROM guide_choice WHERE account_id=?", args, new Mapper(26))).get(channelRecord.favKey);
            case 2:
                ResultKt.throwOnFailure(result);
                LocalStore store3 = AppSettings.localStore();
                long accountId3 = account.id;
                String favKey2 = channelRecord.favKey;
                Database database3 = store3.db;
                // Job 2 removes this channel's row from recent_channel. When no row matches, the
                // delete simply affects nothing.
                database3.execute("DELETE FROM recent_channel WHERE account_id=? AND fav_key=?", new Object[]{Long.valueOf(accountId3), favKey2});
                return unit;
            case 3:
                ResultKt.throwOnFailure(result);
                LocalStore store4 = AppSettings.localStore();
                // Job 3 returns true only if the fav key is among the keys that recentChannelKeys
                // returns for a limit of 40.
                return Boolean.valueOf(store4.recentChannelKeys(40, account.id).contains(channelRecord.favKey));
            case 4:
                ResultKt.throwOnFailure(result);
                AppSettings.localStore().setChannelHidden(account.id, channelRecord.favKey, true);
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                LocalStore store5 = AppSettings.localStore();
                long accountId4 = account.id;
                String favKey3 = channelRecord.favKey;
                // The default job runs RestoreHiddenTask in a transaction and returns its Boolean.
                // The getClass() call throws a NullPointerException if the task produced null, so
                // callers receive a non-null value.
                RestoreHiddenTask restoreHiddenTask = new RestoreHiddenTask(0, accountId4, store5, favKey3);
                Database database4 = store5.db;
                Boolean bool = (Boolean) database4.runInTransaction(restoreHiddenTask);
                bool.getClass();
                return bool;
        }
    }

    /** A job to run with withContext: the coroutine machinery hands it its continuation. */
    public ChannelDbAction(Account account, ChannelRecord channelRecord, int classId) {
        // Because the continuation starts as null, this instance is only a template: invoke and
        // create make the copy that actually runs.
        this(account, channelRecord, null, classId);
    }
}
