/*
 * Removes one stored reminder from the local database as a coroutine body. invoke makes a fresh
 * copy through create, bound to the given continuation, and runs its invokeSuspend, which rethrows
 * a failed incoming result and then deletes the reminder rows matching the account id, the
 * reminder's channel key and its start time. Variant 0 and every other variant run the same
 * statements; the variant is only carried into the copy.
 */
package app.guide;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.network.AppSettings;
import app.storage.LocalStore;
import app.storage.Reminder;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteReminderJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final long accountId;
    public final Reminder reminderKey;

    public DeleteReminderJob(long j, Reminder reminder, Continuation continuation, int i) {
        // Arity 2 matches the two arguments invoke takes: the coroutine scope and the
        // continuation.
        super(2, continuation);
        this.variant = i;
        this.accountId = j;
        this.reminderKey = reminder;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ((DeleteReminderJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DeleteReminderJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // app.coro.SuspendBlock
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                // The copy carries over the account and reminder unchanged and keeps this variant.
                return new DeleteReminderJob(this.accountId, this.reminderKey, continuation, 0);
            default:
                return new DeleteReminderJob(this.accountId, this.reminderKey, continuation, 1);
        }
    }

    @Override // app.coro.SuspendBlock
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                // Rethrows when the coroutine was resumed with a failure, so nothing is deleted in
                // that case.
                ResultKt.throwOnFailure(obj);
                LocalStore localStore = AppSettings.getLocalStore();
                String str = this.reminderKey.channelKey;
                long j = this.accountId;
                long j2 = this.reminderKey.start;
                // Placeholders bind in order: account id, channel key, start. A row is removed
                // only if all three match exactly, so a reminder on the same channel stored with a
                // different start stays.
                localStore.db.execute("DELETE FROM reminder WHERE account_id=? AND channel_key=? AND start=?", new Object[]{Long.valueOf(j), str, Long.valueOf(j2)});
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                LocalStore localStore2 = AppSettings.getLocalStore();
                String str2 = this.reminderKey.channelKey;
                long j3 = this.accountId;
                long j4 = this.reminderKey.start;
                localStore2.db.execute("DELETE FROM reminder WHERE account_id=? AND channel_key=? AND start=?", new Object[]{Long.valueOf(j3), str2, Long.valueOf(j4)});
                return Unit.INSTANCE;
        }
    }
}
