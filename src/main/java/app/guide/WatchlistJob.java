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

// Watchlist and progress work for one VOD item on one account; the variant selects the operation.
public final class WatchlistJob extends k3.i_2 implements Function2 {
    /**
     * Variants 0 to 2 come only from the four-argument constructor; the three-argument constructor
     * always sets 3.
     */
    public final int variant;
    public final VodItem item;
    public final Account account;

    /**
     * Always sets variant 3, the progress clear. Note the argument order: item before account.
     */
    public WatchlistJob(VodItem item, Account account, i3.c_2 continuation) {
        super(continuation);
        this.variant = 3;
        this.item = item;
        this.account = account;
    }

    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object obj) {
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
        x3.u_2 scope = (x3.u_2) first;
        i3.c_2 completion = (i3.c_2) second;
        switch (variant) {
            case 0:
                return ((WatchlistJob) a(completion, scope)).j(Unit.INSTANCE);
            case 1:
                return ((WatchlistJob) a(completion, scope)).j(Unit.INSTANCE);
            case 2:
                return ((WatchlistJob) a(completion, scope)).j(Unit.INSTANCE);
            default:
                {
                    WatchlistJob job = (WatchlistJob) a(completion, scope);
                    Unit unit = Unit.INSTANCE;
                    job.j(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object j(Object arg) {
        switch (this.variant) {
            case 0:
                {
                    p.h.W(arg);
                    LocalStore store = AppSettings.localStore();
                    long accountId = this.account.id;
                    VodItem item = this.item;
                    // Variant 0 runs the watchlist progress task in one transaction and returns
                    // its Boolean.
                    return (Boolean) store.db.runInTransaction(new WatchlistProgressTask(store, accountId, item.key(), item.name, item.image));
                }
            case 1:
                p.h.W(arg);
                // Variant 1 is true only when a watchlist row exists for this account and this
                // item's key.
                return AppSettings.localStore().db.queryFirst("SELECT 1 FROM watchlist WHERE account_id=? AND key=?", new Object[]{this.account.id, this.item.key()}) != null;
            case 2:
                p.h.W(arg);
                // Variant 2 looks up progress for this item's key alone, as a one-element
                // collection.
                return AppSettings.localStore().progressByKeys(this.account.id, (Collection) p.h.D(this.item.key()));
            default:
                {
                    long accountId = this.account.id;
                    p.h.W(arg);
                    VodItem item = this.item;
                    // Movies clear their own progress row; series clear every progress row of the series.
                    if (item.kind == VodKind.MOVIE) {
                        AppSettings.localStore().deleteProgress(accountId, item.key());
                    } else {
                        LocalStore store = AppSettings.localStore();
                        // Series rows are matched on series_id using item.id, not item.key(), so
                        // every episode's progress for this account goes.
                        store.db.execute("DELETE FROM progress WHERE account_id=? AND series_id=?", new Object[]{accountId, item.id});
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Account comes before item here, the reverse of the three-argument constructor.
     */
    public WatchlistJob(Account account, VodItem item, i3.c_2 continuation, int i) {
        super(continuation);
        this.variant = i;
        this.account = account;
        this.item = item;
    }
}
