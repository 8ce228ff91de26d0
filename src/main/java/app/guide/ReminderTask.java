/*
 * Coroutine body that queries the reminder table once per account, ordered by start time, and then
 * does one of three things. Phase 0 pairs each row with its account id. Phase 1 turns each row
 * into a text key. Any other phase instead runs a RowDeleter for each account inside
 * runInTransaction. invoke builds a fresh instance through create, with the same accounts and
 * phase, and calls invokeSuspend on it directly. No branch ever suspends, so the result is
 * returned at once. In phases 0 and 1, the results of all accounts are joined in list order.
 */
package app.guide;

import app.network.AppSettings;
import app.network.Mapper;

import app.storage.LocalStore;
import app.storage.Reminder;
import app.storage.RowDeleter;

import app.xtream.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Coroutine body that reads or deletes the reminders of the given accounts, selected by {@code phase}. */
public final class ReminderTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * create maps any phase other than 0 or 1 to 2, and invokeSuspend treats all such values in
     * its default branch.
     */
    public final int phase;
    /**
     * Elements are cast to Account in invokeSuspend, so an element of any other type throws
     * ClassCastException there.
     */
    public final List accounts;

    public ReminderTask(List accounts, Continuation completion, int phase) {
        super(2, completion);
        this.phase = phase;
        this.accounts = accounts;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each call makes a new instance bound to the given completion, carrying over accounts and
        // the normalised phase.
        switch (this.phase) {
            case 0:
                return new ReminderTask(this.accounts, completion, 0);
            case 1:
                return new ReminderTask(this.accounts, completion, 1);
            default:
                return new ReminderTask(this.accounts, completion, 2);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (this.phase) {
            case 0:
                // Phases 0 and 1 return the list built by j; the other phase runs j and returns
                // Unit.INSTANCE.
                return ((ReminderTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ReminderTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                {
                    // This branch discards whatever invokeSuspend returns and returns Unit itself.
                    ReminderTask task = (ReminderTask) create(coroutineScope, continuation);
                    Unit unit = Unit.INSTANCE;
                    task.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.phase) {
            case 0:
                {
                    // (account id, reminder) pairs for every account
                    ResultKt.throwOnFailure(result);
                    Iterable accountList = (Iterable) this.accounts;
                    ArrayList destination = new ArrayList<>();
                    Iterator iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        Object[] args = new Object[1];
                        Account account = (Account) iterator.next();
                        LocalStore local = AppSettings.localStore();
                        long accountId = account.id;
                        args[0] = accountId;
                        // One query runs per account, and LocalStore is fetched again on each
                        // pass. The rows are cast to Reminder below.
                        ArrayList rows = local.db.queryList("SELECT channel_key, channel_name, start, title FROM reminder WHERE account_id=? ORDER BY start",
                                args, new Mapper(20));
                        // Capacity is the row count. Example: account 1 with reminders r1 and r2
                        // and account 2 with r3 give (1, r1), (1, r2), (2, r3).
                        ArrayList pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
                        int size = rows.size();
                        int i = 0;
                        while (i < size) {
                            Reminder reminder = (Reminder) rows.get(i);
                            i++;
                            pairs.add(new Pair(Long.valueOf(account.id), reminder));
                        }
                        CollectionsKt.addAll(destination, pairs);
                    }
                    return destination;
                }
            case 1:
                {
                    // "accountId/channelKey|start" keys for every account's reminders
                    ResultKt.throwOnFailure(result);
                    Iterable accountList = (Iterable) this.accounts;
                    ArrayList destination = new ArrayList<>();
                    Iterator iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        Object[] args = new Object[1];
                        Account account = (Account) iterator.next();
                        LocalStore local = AppSettings.localStore();
                        long accountId = account.id;
                        args[0] = accountId;
                        // This is the same query as phase 0, so keys come out in start order
                        // within each account.
                        ArrayList rows = local.db.queryList("SELECT channel_key, channel_name, start, title FROM reminder WHERE account_id=? ORDER BY start",
                                args, new Mapper(20));
                        ArrayList keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
                        int size = rows.size();
                        int i = 0;
                        while (i < size) {
                            Reminder reminder = (Reminder) rows.get(i);
                            i++;
                            // Example: account 7 with a reminder for channel key "news" starting
                            // at 5000 gives the key "7/news|5000".
                            keys.add(account.id + "/" + reminder.channelKey + "|" + reminder.start);
                        }
                        CollectionsKt.addAll(destination, keys);
                    }
                    return destination;
                }
            default:
                {
                    ResultKt.throwOnFailure(result);
                    // Each account gets its own runInTransaction call rather than one transaction
                    // for the whole list.
                    for (Object element : (List) this.accounts) {
                        long accountId = ((Account) element).id;
                        LocalStore local = AppSettings.localStore();
                        local.db.runInTransaction(new RowDeleter(0, accountId, local));
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
