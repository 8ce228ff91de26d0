/*
 * Applies a batch of per-key updates for one account. Kind 0 records a playback outcome for each
 * format key, counting a success in ok or a freeze in freeze; any other kind sets each category
 * key's hidden flag through LocalStore, using ok as the hidden value.
 */
package app.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class FormatStatTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Collection keys;
    public final LocalStore database;
    public final long accountId;
    public final boolean ok;

    public FormatStatTask(Collection keys, LocalStore database, long accountId, boolean ok, int kind) {
        this.kind = kind;
        this.keys = keys;
        this.database = database;
        this.accountId = accountId;
        this.ok = ok;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Kind 0 requires the keys collection to be an ArrayList.
                ArrayList formatKeys = (ArrayList) this.keys;
                Database database = this.database.db;
                long accountId = this.accountId;
                boolean ok = this.ok;
                Iterator iterator = formatKeys.iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // INSERT OR IGNORE makes sure a row exists so the following UPDATE always has
                    // something to increment; an existing row keeps its counts.
                    database.execute("INSERT OR IGNORE INTO format_stat(account_id, key) VALUES (?,?)", Long.valueOf(accountId), key);
                    database.execute(ok ? "UPDATE format_stat SET ok = ok + 1 WHERE account_id=? AND key=?" : "UPDATE format_stat SET freeze = freeze + 1 WHERE account_id=? AND key=?", Long.valueOf(accountId), key);
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                for (String key : (Collection<String>) this.keys) {
                    this.database.setCategoryHidden(this.accountId, key, this.ok);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
