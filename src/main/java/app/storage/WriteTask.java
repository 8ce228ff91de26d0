/*
 * Deferred write to LocalStore's database, run through invoke, whose SQL depends on kind; first,
 * second and text map to different columns for each kind. Kind 0 records a recently watched
 * channel and keeps only the newest 40 per account. Kind 1 appends a channel to a group, and any
 * other kind sets a stream's codec.
 */
package app.storage;

public final class WriteTask implements kotlin.jvm.functions.Function0 {

    // 0: recent channel, 1: group membership, otherwise: stream codec
    public final int kind;

    public final LocalStore store;

    public final long first;

    public final long second;

    public final String text;

    public WriteTask(LocalStore store, long first, long second, String text, int kind) {
        this.kind = kind;
        this.store = store;
        this.first = first;
        this.second = second;
        this.text = text;
    }

    /**
     * Always kind 0, with text placed before second in the argument order.
     */
    public WriteTask(LocalStore store, long first, String text, long second) {
        this.kind = 0;
        this.store = store;
        this.first = first;
        this.text = text;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        LocalStore store = this.store;
        switch (this.kind) {
            case 0:
                Database database = store.db;
                Long watched = this.second;
                database.execute("INSERT OR REPLACE INTO recent_channel(account_id, fav_key, watched) VALUES (?,?,?)", new Object[]{Long.valueOf(this.first), this.text, watched});
                // Keeps the 40 rows with the highest watched value for this account, so inserting
                // a 41st removes the one watched longest ago.
                store.db.execute("DELETE FROM recent_channel WHERE account_id=? AND fav_key NOT IN (SELECT fav_key FROM recent_channel WHERE account_id=? ORDER BY watched DESC LIMIT 40)", new Object[]{Long.valueOf(this.first), Long.valueOf(this.first)});
                break;
            case 1:
                Database groupDatabase = store.db;
                Long groupId = this.first;
                Long maxSort = groupDatabase.queryLong("SELECT MAX(sort) FROM my_group_channel WHERE group_id=?", new Object[]{groupId});
                // MAX over an empty group gives null, so the first member gets sort 1 and each
                // later one gets the current maximum plus one.
                long lastSort = 0;
                if (maxSort != null) {
                    lastSort = maxSort.longValue();
                }
                long nextSort = lastSort + 1;
                store.db.execute("INSERT OR IGNORE INTO my_group_channel(group_id, account_id, fav_key, sort) VALUES (?,?,?,?)", new Object[]{groupId, Long.valueOf(this.second), this.text, Long.valueOf(nextSort)});
                break;
            default:
                // The insert makes sure a row exists for the update that follows, and the other
                // columns of an existing row stay as they were.
                store.db.execute("INSERT OR IGNORE INTO health(account_id, stream_id) VALUES (?,?)", new Object[]{Long.valueOf(this.first), Long.valueOf(this.second)});
                store.db.execute("UPDATE health SET codec = ? WHERE account_id=? AND stream_id=?", new Object[]{this.text, Long.valueOf(this.first), Long.valueOf(this.second)});
                break;
        }
        return unit;
    }
}
