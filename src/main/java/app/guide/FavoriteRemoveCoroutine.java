/*
 * Coroutine body that changes one channel's link to a user group in the local database, keyed by
 * the group id, the channel's account id and its favourite key. When remove is set it deletes the
 * matching my_group_channel row directly. Otherwise it runs a WriteTask built from the same three
 * values inside a database transaction.
 */
package app.guide;

import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.storage.Database;
import app.storage.GroupRecord;
import app.storage.LocalStore;
import app.storage.WriteTask;
import app.util.ListAccess;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FavoriteRemoveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GroupRecord group;
    public final ChannelRecord channel;
    public final boolean remove;

    public FavoriteRemoveCoroutine(boolean z, GroupRecord groupRecord, ChannelRecord channelRecord, Continuation c) {
        super(2, c);
        this.remove = z;
        this.group = groupRecord;
        this.channel = channelRecord;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        final boolean z = this.remove;
        final GroupRecord groupRecord = this.group;
        final ChannelRecord channelRecord = this.channel;
        return new FavoriteRemoveCoroutine(z, groupRecord, channelRecord, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope receiver = (CoroutineScope) obj;
        // The body never suspends, so invoke finishes the whole database write before it returns
        // Unit.
        FavoriteRemoveCoroutine coroutine = (FavoriteRemoveCoroutine) create(receiver, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure, before any write happens.
        kotlin.ResultKt.throwOnFailure(obj);
        if (this.remove) {
            LocalStore localStore = AppSettings.localStore();
            long j = this.group.id;
            long j2 = this.channel.acc;
            String str = this.channel.favKey;
            Database database = localStore.db;
            // The array order must match the placeholders: group id, then account id, then
            // favourite key.
            Object[] objArr = new Object[3];
            objArr[0] = j;
            objArr[1] = j2;
            objArr[2] = str;
            database.execute("DELETE FROM my_group_channel WHERE group_id=? AND account_id=? AND fav_key=?", objArr);
        } else {
            LocalStore localStore = AppSettings.localStore();
            long j = this.group.id;
            long j2 = this.channel.acc;
            String str = this.channel.favKey;
            localStore.db.runInTransaction(new WriteTask(localStore, j, j2, str, 1));
        }
        return Unit.INSTANCE;
    }
}
