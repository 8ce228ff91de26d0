package app.storage;

// Each kind runs one step of the schema setup or upgrade.
public final class SchemaMigration implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final LocalStore database;

    public SchemaMigration(LocalStore localStore, int i) {
        this.kind = i;
        this.database = localStore;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Version 4: recent_channel keeps one row per account and channel key, each with a
            // watched value.
            case 0:
                LocalStore database = this.database;
                database.db.execute(
                        "CREATE TABLE IF NOT EXISTS recent_channel(account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, watched INTEGER NOT NULL, PRIMARY KEY(account_id, fav_key))");
                database.db.execute("PRAGMA user_version = 4");
                return kotlin.Unit.INSTANCE;
            case 1:
                LocalStore database2 = this.database;
                // Version 5. SQLite's ALTER TABLE ADD COLUMN has no if-not-exists form, so this
                // step fails on a table that already has the column and must run only once per
                // database, which the version bump records.
                database2.db.execute("ALTER TABLE health ADD COLUMN relaxed INTEGER NOT NULL DEFAULT 0");
                database2.db.execute("PRAGMA user_version = 5");
                return kotlin.Unit.INSTANCE;
            case 2:
                LocalStore database3 = this.database;
                database3.db.execute(
                        "CREATE TABLE IF NOT EXISTS format_stat(account_id INTEGER NOT NULL, key TEXT NOT NULL, ok INTEGER NOT NULL DEFAULT 0, freeze INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(account_id, key))");
                database3.db.execute("PRAGMA user_version = 6");
                return kotlin.Unit.INSTANCE;
            case 3:
                LocalStore database4 = this.database;
                // Version 7 adds way to both health and format_stat, so it needs the format_stat
                // table from version 6. Rows that never had a way stored read -1.
                database4.db.execute("ALTER TABLE health ADD COLUMN way INTEGER NOT NULL DEFAULT -1");
                database4.db.execute("ALTER TABLE format_stat ADD COLUMN way INTEGER NOT NULL DEFAULT -1");
                database4.db.execute("PRAGMA user_version = 7");
                return kotlin.Unit.INSTANCE;
            case 4:
                LocalStore database5 = this.database;
                // Version 8: because the column is NOT NULL, it needs the default so it can be
                // added to an account table that already has rows.
                database5.db.execute("ALTER TABLE account ADD COLUMN m3u_url TEXT NOT NULL DEFAULT ''");
                database5.db.execute("PRAGMA user_version = 8");
                return kotlin.Unit.INSTANCE;
            case 5:
                LocalStore database6 = this.database;
                database6.db.execute(
                        "CREATE TABLE IF NOT EXISTS my_group(id INTEGER PRIMARY KEY, name TEXT NOT NULL, sort INTEGER NOT NULL)");
                // Version 9: channels in a custom group are keyed by group, account and channel
                // key, so the same channel can sit in several groups, each with its own sort.
                database6.db.execute(
                        "CREATE TABLE IF NOT EXISTS my_group_channel(group_id INTEGER NOT NULL, account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(group_id, account_id, fav_key))");
                database6.db.execute("PRAGMA user_version = 9");
                return kotlin.Unit.INSTANCE;
            case 6:
                LocalStore database7 = this.database;
                database7.db.execute(
                        "CREATE TABLE IF NOT EXISTS hidden_channel(account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, PRIMARY KEY(account_id, fav_key))");
                database7.db.execute("PRAGMA user_version = 10");
                return kotlin.Unit.INSTANCE;
            case 7:
                LocalStore database8 = this.database;
                // Sets no version. It subtracts the freeze count that HealthFailureRecorder adds
                // alongside fail, clamped at zero, then resets freeze and empties format_stat. For
                // example, fail 5 with freeze 2 becomes 3, and fail 1 with freeze 3 becomes 0. It
                // needs the freeze column from version 3 and format_stat from version 6.
                database8.db.execute(
                        "UPDATE health SET fail = MAX(0, fail - freeze), freeze = 0");
                database8.db.execute("DELETE FROM format_stat");
                return kotlin.Unit.INSTANCE;
            case 8:
                LocalStore database9 = this.database;
                // Version 1 base schema. IF NOT EXISTS lets it run against a database that already
                // has these tables without raising an error.
                database9.db.execute(
                        "CREATE TABLE IF NOT EXISTS account(\n                        id INTEGER PRIMARY KEY AUTOINCREMENT,\n                        name TEXT NOT NULL,\n                        servers TEXT NOT NULL,\n                        username TEXT NOT NULL,\n                        password TEXT NOT NULL,\n                        user_agent TEXT NOT NULL DEFAULT '',\n                        epg_url TEXT NOT NULL DEFAULT '',\n                        live_format TEXT NOT NULL DEFAULT 'ts',\n                        active_server INTEGER NOT NULL DEFAULT 0,\n                        created INTEGER NOT NULL)");
                database9.db.execute(
                        "CREATE TABLE IF NOT EXISTS favourite(account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(account_id, fav_key))");
                database9.db.execute(
                        "CREATE TABLE IF NOT EXISTS hidden_category(account_id INTEGER NOT NULL, hkey TEXT NOT NULL, PRIMARY KEY(account_id, hkey))");
                database9.db.execute(
                        "CREATE TABLE IF NOT EXISTS health(\n                        account_id INTEGER NOT NULL, stream_id INTEGER NOT NULL,\n                        ok INTEGER NOT NULL DEFAULT 0, fail INTEGER NOT NULL DEFAULT 0,\n                        last_fail INTEGER NOT NULL DEFAULT 0, avg_start_ms INTEGER NOT NULL DEFAULT 0,\n                        PRIMARY KEY(account_id, stream_id))");
                database9.db.execute("PRAGMA user_version = 1");
                return kotlin.Unit.INSTANCE;
            case 9:
                LocalStore database10 = this.database;
                database10.db.execute(
                        "CREATE TABLE IF NOT EXISTS guide_choice(account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, xid TEXT NOT NULL, PRIMARY KEY(account_id, fav_key))");
                database10.db.execute("PRAGMA user_version = 11");
                return kotlin.Unit.INSTANCE;
            case 10:
                LocalStore database11 = this.database;
                // Version 2: progress, watchlist and reminder. A reminder row is unique per
                // account, channel key and start, so one channel can hold several reminders with
                // different starts.
                database11.db.execute(
                        "CREATE TABLE IF NOT EXISTS progress(\n                        account_id INTEGER NOT NULL, key TEXT NOT NULL, position INTEGER NOT NULL, duration INTEGER NOT NULL,\n                        updated INTEGER NOT NULL, title TEXT NOT NULL, image TEXT, series_id INTEGER, season INTEGER, episode INTEGER,\n                        PRIMARY KEY(account_id, key))");
                database11.db.execute(
                        "CREATE TABLE IF NOT EXISTS watchlist(account_id INTEGER NOT NULL, key TEXT NOT NULL, title TEXT NOT NULL, image TEXT, added INTEGER NOT NULL, PRIMARY KEY(account_id, key))");
                database11.db.execute(
                        "CREATE TABLE IF NOT EXISTS reminder(account_id INTEGER NOT NULL, channel_key TEXT NOT NULL, channel_name TEXT NOT NULL, start INTEGER NOT NULL, title TEXT NOT NULL, PRIMARY KEY(account_id, channel_key, start))");
                database11.db.execute("PRAGMA user_version = 2");
                return kotlin.Unit.INSTANCE;
            default:
                LocalStore database12 = this.database;
                // Version 3, the default kind, adds freeze and a nullable codec to health, so it
                // needs the health table from version 1.
                database12.db.execute("ALTER TABLE health ADD COLUMN freeze INTEGER NOT NULL DEFAULT 0");
                database12.db.execute("ALTER TABLE health ADD COLUMN codec TEXT");
                database12.db.execute(
                        "CREATE TABLE IF NOT EXISTS preferred_link(account_id INTEGER NOT NULL, fav_key TEXT NOT NULL, stream_id INTEGER NOT NULL, updated INTEGER NOT NULL, PRIMARY KEY(account_id, fav_key))");
                database12.db.execute("PRAGMA user_version = 3");
                return kotlin.Unit.INSTANCE;
        }
    }
}
