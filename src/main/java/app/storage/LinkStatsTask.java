package app.storage;

import java.util.Collection;

/**
 * Remembers how a stream that played well was read ([way], a SplitMode ordinal): on the stream's
 * health row and on each of its format keys, where LoadChannelsCoroutine looks it up next time.
 */
public final class LinkStatsTask implements kotlin.jvm.functions.Function0 {
    public final LocalStore store;
    public final long accountId;
    public final long streamId;
    public final int way;
    public final Collection keys;

    public LinkStatsTask(LocalStore store, long accountId, long streamId, int way, Collection keys) {
        this.store = store;
        this.accountId = accountId;
        this.streamId = streamId;
        this.way = way;
        this.keys = keys;
    }

    @Override
    public final Object invoke() {
        Database db = this.store.db;
        db.execute("UPDATE health SET way=? WHERE account_id=? AND stream_id=?", this.way, this.accountId, this.streamId);
        for (Object key : this.keys) {
            db.execute("INSERT OR IGNORE INTO format_stat(account_id, key) VALUES (?,?)", this.accountId, key);
            db.execute("UPDATE format_stat SET way=? WHERE account_id=? AND key=?", this.way, this.accountId, key);
        }
        return kotlin.Unit.INSTANCE;
    }
}
