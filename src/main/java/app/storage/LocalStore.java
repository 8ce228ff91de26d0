package app.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import app.xtream.Account;

/**
 * The user's own data (user.db): accounts, favourites, hidden categories and channels, progress,
 * watchlist, reminders, stream health and custom groups. The schema is brought up to date on
 * construction by running SchemaMigration's steps in PRAGMA user_version order.
 */
public final class LocalStore {

    /**
     * The user tables a backup holds and a restore writes, each with its columns; a column name
     * carries a two-character prefix: "i:" for an integer, "s:" for text.
     */
    public static final LinkedHashMap tableColumns = new LinkedHashMap();
    public static final LinkedHashMap tables = tableColumns;

    static {
        tableColumns.put("account", Arrays.asList("i:id", "s:name", "s:servers", "s:username", "s:password",
                "s:user_agent", "s:epg_url", "s:live_format", "i:active_server", "i:created", "s:m3u_url"));
        tableColumns.put("favourite", Arrays.asList("i:account_id", "s:fav_key", "i:sort"));
        tableColumns.put("hidden_category", Arrays.asList("i:account_id", "s:hkey"));
        tableColumns.put("hidden_channel", Arrays.asList("i:account_id", "s:fav_key"));
        tableColumns.put("progress", Arrays.asList("i:account_id", "s:key", "i:position", "i:duration", "i:updated",
                "s:title", "s:image", "i:series_id", "i:season", "i:episode"));
        tableColumns.put("watchlist", Arrays.asList("i:account_id", "s:key", "s:title", "s:image", "i:added"));
        tableColumns.put("reminder", Arrays.asList("i:account_id", "s:channel_key", "s:channel_name", "i:start", "s:title"));
        tableColumns.put("recent_channel", Arrays.asList("i:account_id", "s:fav_key", "i:watched"));
        tableColumns.put("my_group", Arrays.asList("i:id", "s:name", "i:sort"));
        tableColumns.put("my_group_channel", Arrays.asList("i:group_id", "i:account_id", "s:fav_key", "i:sort"));
        tableColumns.put("guide_choice", Arrays.asList("i:account_id", "s:fav_key", "s:xid"));
        tableColumns.put("preferred_link", Arrays.asList("i:account_id", "s:fav_key", "i:stream_id", "i:updated"));
    }

    /** The SchemaMigration kind that takes the file from user_version n to n + 1. */
    private static final int[] UPGRADE_KINDS = {8, 10, 11, 0, 1, 2, 3, 4, 5, 6, 9};

    public final Database db;
    /** The same database under the name the progress callers use (AppSettings.progressStore().database). */
    public final Database database;
    /** One background thread for store work queued off the caller's thread (SupportActions). */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    public LocalStore(Database db) {
        this.db = db;
        this.database = db;
        Long version = db.queryLong("PRAGMA user_version");
        for (int v = version == null ? 0 : version.intValue(); v < UPGRADE_KINDS.length; v++) {
            db.runInTransaction(new SchemaMigration(this, UPGRADE_KINDS[v]));
        }
    }

    /** One progress row read as key, position, duration, updated, title, image, series_id, season, episode. */
    public static PlaybackProgress readProgressEntry(CursorReader row, long accountId) {
        android.database.Cursor c = row.cursor;
        return new PlaybackProgress(row.getStringOrEmpty(0), c.getLong(1), c.getLong(2), c.getLong(3),
                row.getStringOrEmpty(4), row.getStringOrNull(5),
                c.isNull(6) ? null : Long.valueOf(c.getLong(6)),
                c.isNull(7) ? null : Integer.valueOf(c.getInt(7)),
                c.isNull(8) ? null : Integer.valueOf(c.getInt(8)), accountId);
    }

    private static final String PROGRESS_COLUMNS =
            "SELECT key, position, duration, updated, title, image, series_id, season, episode FROM progress WHERE account_id=?";

    private ArrayList strings(String sql, Object... args) {
        return db.queryList(sql, args, row -> ((CursorReader) row).getStringOrEmpty(0));
    }

    // ---- favourites ----

    /** The account's favourite keys in their sort order. */
    public final List favouriteKeys(long accountId) {
        return strings("SELECT fav_key FROM favourite WHERE account_id=? ORDER BY sort, fav_key", accountId);
    }

    /** Replaces the account's favourites with keys, in that order; returns how many were written. */
    public final Integer replaceFavourites(long accountId, ArrayList keys) {
        return (Integer) db.runInTransaction(() -> {
            db.execute("DELETE FROM favourite WHERE account_id=?", accountId);
            int sort = 0;
            for (Object key : new java.util.LinkedHashSet(keys)) {
                db.execute("INSERT INTO favourite(account_id, fav_key, sort) VALUES (?,?,?)", accountId, key, sort++);
            }
            return sort;
        });
    }

    /** The account's most recently watched channel keys, newest first. */
    public final List recentChannelKeys(int limit, long accountId) {
        return strings("SELECT fav_key FROM recent_channel WHERE account_id=? ORDER BY watched DESC LIMIT ?", accountId, limit);
    }

    // ---- hidden categories and channels ----

    public final HashSet hiddenCategoryKeys(long accountId) {
        return new HashSet(strings("SELECT hkey FROM hidden_category WHERE account_id=?", accountId));
    }

    public final HashSet hiddenCategories(long accountId) { return hiddenCategoryKeys(accountId); }

    public final void setCategoryHidden(long accountId, String hkey, boolean hidden) {
        db.execute(hidden ? "INSERT OR IGNORE INTO hidden_category(account_id, hkey) VALUES (?,?)"
                : "DELETE FROM hidden_category WHERE account_id=? AND hkey=?", accountId, hkey);
    }

    public final HashSet hiddenChannelKeys(long accountId) {
        return new HashSet(strings("SELECT fav_key FROM hidden_channel WHERE account_id=?", accountId));
    }

    public final void setChannelHidden(long accountId, String favKey, boolean hidden) {
        db.execute(hidden ? "INSERT OR IGNORE INTO hidden_channel(account_id, fav_key) VALUES (?,?)"
                : "DELETE FROM hidden_channel WHERE account_id=? AND fav_key=?", accountId, favKey);
    }

    // ---- progress and watchlist ----

    /** The account's progress entries, the most recently updated first. */
    public final ArrayList recentProgress(long accountId) {
        return db.queryList(PROGRESS_COLUMNS + " ORDER BY updated DESC", new Object[]{accountId},
                new ChannelMapper(this, accountId, 0));
    }

    /** The progress entries of the given keys, by key. */
    public final LinkedHashMap progressByKeys(long accountId, Collection keys) {
        LinkedHashMap byKey = new LinkedHashMap();
        List all = new ArrayList(keys);
        for (int from = 0; from < all.size(); from += 500) {
            List chunk = all.subList(from, Math.min(all.size(), from + 500));
            StringBuilder sql = new StringBuilder(PROGRESS_COLUMNS).append(" AND key IN (");
            Object[] args = new Object[chunk.size() + 1];
            args[0] = accountId;
            for (int i = 0; i < chunk.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args[i + 1] = chunk.get(i);
            }
            for (Object entry : db.queryList(sql.append(")").toString(), args, new ChannelMapper(this, accountId, 1))) {
                byKey.put(((PlaybackProgress) entry).key, entry);
            }
        }
        return byKey;
    }

    public final void deleteProgress(long accountId, String key) {
        db.execute("DELETE FROM progress WHERE account_id=? AND key=?", accountId, key);
    }

    public final void remove(long accountId, String key) {
        deleteProgress(accountId, key);
    }

    /** The watchlist, the most recently added first. */
    public final ArrayList watchlist(long accountId) {
        return db.queryList("SELECT key, title, image, added FROM watchlist WHERE account_id=? ORDER BY added DESC",
                new Object[]{accountId}, row -> {
                    CursorReader r = (CursorReader) row;
                    return new WatchlistEntry(r.getStringOrEmpty(0), r.getStringOrEmpty(1), r.getStringOrNull(2), r.getLong(3));
                });
    }

    // ---- accounts ----

    /** Sets a flag of an account by name (the flag table, made on first use). */
    public final void saveFlag(long accountId, String name, boolean on) {
        db.execute("CREATE TABLE IF NOT EXISTS flag(account_id INTEGER NOT NULL, name TEXT NOT NULL, value INTEGER NOT NULL, PRIMARY KEY(account_id, name))");
        db.execute("INSERT OR REPLACE INTO flag(account_id, name, value) VALUES (?,?,?)", accountId, name, on);
    }

    /** The stored playlists (accounts). */
    public final List playlists() {
        return accounts();
    }

    /** All accounts, oldest first. The servers column holds one server URL a line. */
    public final ArrayList accounts() {
        return db.queryList("SELECT id, name, servers, username, password, user_agent, epg_url, live_format, m3u_url FROM account ORDER BY created, id",
                new Object[0], row -> {
                    CursorReader r = (CursorReader) row;
                    String servers = r.getStringOrEmpty(2);
                    List list = servers.isEmpty() ? new ArrayList() : new ArrayList(Arrays.asList(servers.split("\n")));
                    return new Account(r.getLong(0), r.getStringOrEmpty(1), list, r.getStringOrEmpty(3),
                            r.getStringOrEmpty(4), r.getStringOrEmpty(5), r.getStringOrEmpty(6), r.getStringOrEmpty(7),
                            r.getStringOrEmpty(8));
                });
    }

    /**
     * Writes an account: one without an id (0) is added and gets the next id; any other replaces
     * the row with its id, keeping the server it last used. Returns the account's id.
     */
    public final long saveAccount(Account account) {
        String servers = kotlin.collections.CollectionsKt.joinToString(account.servers, "\n", "", "", -1, "...", null);
        if (account.id > 0 && db.queryLong("SELECT 1 FROM account WHERE id=?", account.id) != null) {
            db.execute("UPDATE account SET name=?, servers=?, username=?, password=?, user_agent=?, epg_url=?, live_format=?, m3u_url=? WHERE id=?",
                    account.name, servers, account.username, account.password, account.userAgent == null ? "" : account.userAgent,
                    account.epgUrl, account.liveFormat, account.m3uUrl, account.id);
            return account.id;
        }
        db.execute("INSERT INTO account(id, name, servers, username, password, user_agent, epg_url, live_format, created, m3u_url) VALUES (?,?,?,?,?,?,?,?,?,?)",
                account.id > 0 ? account.id : null, account.name == null ? "" : account.name, servers, account.username,
                account.password, account.userAgent == null ? "" : account.userAgent, account.epgUrl, account.liveFormat,
                System.currentTimeMillis(), account.m3uUrl);
        return db.queryLong("SELECT last_insert_rowid()");
    }

    /** Remembers which of the account's servers answered last, so the next start tries it first. */
    public final void setActiveServer(long accountId, int server) {
        db.execute("UPDATE account SET active_server=? WHERE id=?", server, accountId);
    }

    /** Saves the guide chosen for a channel (the option's payload is the XMLTV id); no payload clears it. */
    public final void saveGuideMatch(Account account, app.catalog.ChannelRecord channel, app.guide.MenuOption match) {
        if (match.payload == null) {
            db.execute("DELETE FROM guide_choice WHERE account_id=? AND fav_key=?", account.id, channel.favKey);
        } else {
            db.execute("INSERT OR REPLACE INTO guide_choice(account_id, fav_key, xid) VALUES (?,?,?)", account.id, channel.favKey, match.payload);
        }
    }

    public final void hideChannel(Account account, app.catalog.ChannelRecord channel) {
        setChannelHidden(account.id, channel.favKey, true);
    }

    /** Adds the channel to the account's favourites, or takes it out; true when it is now a favourite. */
    public final boolean toggleFavourite(Account account, app.catalog.ChannelRecord channel) {
        ArrayList keys = new ArrayList(favouriteKeys(account.id));
        boolean adding = !keys.remove(channel.favKey);
        if (adding) {
            keys.add(channel.favKey);
        }
        replaceFavourites(account.id, keys);
        return adding;
    }

    /** Keeps the provider's last sign-in reply (LoginJson) for the account. */
    public final void saveLogin(long accountId, String json) {
        db.execute("CREATE TABLE IF NOT EXISTS login(account_id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
        db.execute("INSERT OR REPLACE INTO login(account_id, json) VALUES (?,?)", accountId, json);
    }

    /** Puts a channel in one of the user's groups (at its end), or takes it out. */
    public final void setGroupMember(long groupId, long accountId, String favKey, boolean add) {
        if (add) {
            new WriteTask(this, groupId, accountId, favKey, 1).invoke();
        } else {
            db.execute("DELETE FROM my_group_channel WHERE group_id=? AND account_id=? AND fav_key=?", groupId, accountId, favKey);
        }
    }
}
