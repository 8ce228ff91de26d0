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

/** Coroutine body that reads or deletes the reminders of the given accounts, selected by {@code phase}. */
public final class ReminderTask extends k3.i_2 implements q3.p_2 {
    /**
     * 0 reads (account id, reminder) pairs, 1 reads reminder keys, any other value deletes the
     * accounts' reminders.
     */
    public final int phase;
    public final List accounts;

    public ReminderTask(List accounts, i3.c_2 completion, int phase) {
        super(completion);
        this.phase = phase;
        this.accounts = accounts;
    }

    @Override
    public final i3.c_2 a(i3.c_2 completion, Object value) {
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
    public final Object g(Object scope, Object completion) {
        x3.u_2 coroutineScope = (x3.u_2) scope;
        i3.c_2 continuation = (i3.c_2) completion;
        switch (this.phase) {
            case 0:
                // Phases 0 and 1 return the list built by j; the other phase runs j and returns
                // e3.g_2.a.
                return ((ReminderTask) a(continuation, coroutineScope)).j(e3.g_2.a);
            case 1:
                return ((ReminderTask) a(continuation, coroutineScope)).j(e3.g_2.a);
            default:
                {
                    ReminderTask task = (ReminderTask) a(continuation, coroutineScope);
                    e3.g_2 unit = e3.g_2.a;
                    task.j(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object j(Object result) {
        switch (this.phase) {
            case 0:
                {
                    // (account id, reminder) pairs for every account
                    p.h.W(result);
                    // One query per account: results follow account list order, sorted by start
                    // within each account. An empty account list gives an empty list.
                    Iterable accountList = (Iterable) this.accounts;
                    ArrayList destination = new ArrayList<>();
                    Iterator iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        Object[] args = new Object[1];
                        Account account = (Account) iterator.next();
                        LocalStore local = AppSettings.localStore();
                        long accountId = account.id;
                        args[0] = accountId;
                        ArrayList rows = local.db.queryList("SELECT channel_key, channel_name, start, title FROM reminder WHERE account_id=? ORDER BY start",
                                args, new Mapper(20));
                        ArrayList pairs = new ArrayList<>(f3.m_2.h0(rows, 10));
                        int size = rows.size();
                        int i = 0;
                        while (i < size) {
                            Reminder reminder = (Reminder) rows.get(i);
                            i++;
                            pairs.add(new e3.a_2(Long.valueOf(account.id), reminder));
                        }
                        f3.k_2.l0(pairs, destination);
                    }
                    return destination;
                }
            case 1:
                {
                    // "accountId/channelKey|start" keys for every account's reminders
                    p.h.W(result);
                    Iterable accountList = (Iterable) this.accounts;
                    ArrayList destination = new ArrayList<>();
                    Iterator iterator = accountList.iterator();
                    while (iterator.hasNext()) {
                        Object[] args = new Object[1];
                        Account account = (Account) iterator.next();
                        LocalStore local = AppSettings.localStore();
                        long accountId = account.id;
                        args[0] = accountId;
                        ArrayList rows = local.db.queryList("SELECT channel_key, channel_name, start, title FROM reminder WHERE account_id=? ORDER BY start",
                                args, new Mapper(20));
                        ArrayList keys = new ArrayList<>(f3.m_2.h0(rows, 10));
                        int size = rows.size();
                        int i = 0;
                        while (i < size) {
                            Reminder reminder = (Reminder) rows.get(i);
                            i++;
                            // Example: account 7, channel key "news", start 1200 gives
                            // "7/news|1200".
                            keys.add(account.id + "/" + reminder.channelKey + "|" + reminder.start);
                        }
                        f3.k_2.l0(keys, destination);
                    }
                    return destination;
                }
            default:
                {
                    p.h.W(result);
                    for (Object element : (List) this.accounts) {
                        long accountId = ((Account) element).id;
                        LocalStore local = AppSettings.localStore();
                        // Each account gets its own runInTransaction call with a RowDeleter for
                        // that id.
                        local.db.runInTransaction(new RowDeleter(0, accountId, local));
                    }
                    return e3.g_2.a;
                }
        }
    }
}
