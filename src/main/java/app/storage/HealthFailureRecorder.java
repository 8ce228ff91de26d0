/*
 * Records one failed playback of a stream for an account in the health table. Kind 0 adds one to
 * fail and stores the failure time. Any other kind also adds one to freeze, a count that
 * SchemaMigration kind 7 later subtracts back out of fail.
 */
package app.storage;

public final class HealthFailureRecorder implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final LocalStore database;

    public final long accountId;

    public final long streamId;

    public final long lastFail;

    public HealthFailureRecorder(LocalStore localStore, long j, long j2, long j3, int i) {
        this.kind = i;
        this.database = localStore;
        this.accountId = j;
        this.streamId = j2;
        this.lastFail = j3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                LocalStore localStore = this.database;
                // The row is first created with its default zero counters, so the relative update
                // that follows also works for a stream with no prior record; for example, a new
                // stream ends with fail 1.
                localStore.db.execute("INSERT OR IGNORE INTO health(account_id, stream_id) VALUES (?,?)", Long.valueOf(this.accountId), Long.valueOf(this.streamId));
                localStore.db.execute("UPDATE health SET fail = fail + 1, last_fail = ? WHERE account_id=? AND stream_id=?", Long.valueOf(this.lastFail), Long.valueOf(this.accountId), Long.valueOf(this.streamId));
                return kotlin.Unit.INSTANCE;
            default:
                LocalStore localStore2 = this.database;
                localStore2.db.execute("INSERT OR IGNORE INTO health(account_id, stream_id) VALUES (?,?)", Long.valueOf(this.accountId), Long.valueOf(this.streamId));
                localStore2.db.execute("UPDATE health SET fail = fail + 1, freeze = freeze + 1, last_fail = ? WHERE account_id=? AND stream_id=?", Long.valueOf(this.lastFail), Long.valueOf(this.accountId), Long.valueOf(this.streamId));
                return kotlin.Unit.INSTANCE;
        }
    }
}
