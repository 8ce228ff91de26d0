/*
 * Records one successful stream start for an account and stream, creating the health row if
 * needed, then counting the success and folding the start time into a running average.
 */
package app.storage;

public final class HealthRecordTask implements kotlin.jvm.functions.Function0 {
    public final LocalStore database;
    public final long accountId;
    public final long streamId;
    public final int startMs;

    public HealthRecordTask(LocalStore database, long accountId, long streamId, int startMs) {
        this.database = database;
        this.accountId = accountId;
        this.streamId = streamId;
        this.startMs = startMs;
    }

    @Override
    public final Object invoke() {
        LocalStore localStore = this.database;
        Database database = localStore.db;
        // Guarantees a row so the UPDATE below always matches one.
        database.execute("INSERT OR IGNORE INTO health(account_id, stream_id) VALUES (?,?)", Long.valueOf(this.accountId), Long.valueOf(this.streamId));
        Database updateDatabase = localStore.db;
        // A stored average of 0 is treated as no sample and takes the new value directly;
        // otherwise an average of 400 and a new start of 800 give (1200 + 800) / 4 = 500, divided
        // as integers when both operands are integers.
        int startMs = this.startMs;
        // running average weighted 3:1 towards the previous value
        updateDatabase.execute("UPDATE health SET ok = ok + 1,\n                 avg_start_ms = CASE WHEN avg_start_ms = 0 THEN ? ELSE (avg_start_ms * 3 + ?) / 4 END\n               WHERE account_id=? AND stream_id=?", Integer.valueOf(startMs), Integer.valueOf(startMs), Long.valueOf(this.accountId), Long.valueOf(this.streamId));
        return kotlin.Unit.INSTANCE;
    }
}
