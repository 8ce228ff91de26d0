/*
 * Three deferred jobs behind one Function0, chosen by kind: 0 toggles a watchlist entry, 1 saves
 * playback progress for a VOD item, and 2 builds a recent-channels section with each channel's
 * current programme and appends it to the home screen's section list. The six fields are reused
 * per kind, so their meaning depends on the constructor used. In kind 1 the accountId field holds
 * the playback position and the database field holds the duration. In kind 2 accountId holds the
 * current time. save is only another name for invoke.
 */
package app.storage;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.xtream.Account;
import app.network.AppSettings;
import app.catalog.CatalogIndex;
import app.catalog.ChannelRecord;
import app.epg.EpgStore;
import app.epg.Programme;
import app.guide.ChannelGroup2;
import app.guide.HomeScreen;
import app.guide.LiveItem;
import app.player2.VodSource;

public final class WatchlistProgressTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object key;
    public final long accountId;
    public final Object database;
    public final Object entry;
    public final Object meta;

    /**
     * Kind 2: now is stored in the accountId field and later compared with programme start times.
     */
    public WatchlistProgressTask(CatalogIndex catalogIndex, HomeScreen homeScreen, ArrayList sections, LocalStore localStore, long now) {
        this.kind = 2;
        this.key = catalogIndex;
        this.entry = homeScreen;
        this.meta = sections;
        this.database = localStore;
        this.accountId = now;
    }

    /**
     * Kind 0: title and image are stored only when the toggle inserts a new row.
     */
    public WatchlistProgressTask(LocalStore localStore, long accountId, String key, String title, String image) {
        this.kind = 0;
        this.database = localStore;
        this.accountId = accountId;
        this.key = key;
        this.entry = title;
        this.meta = image;
    }

    /**
     * Kind 1: the duration may be null and is kept in the database field; the position is kept in
     * accountId.
     */
    public WatchlistProgressTask(Long duration, Account account, String key, long position, VodSource vodSource) {
        this.kind = 1;
        this.database = duration;
        this.entry = account;
        this.key = key;
        this.accountId = position;
        this.meta = vodSource;
    }

    public final Object save() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                LocalStore localStore = (LocalStore) this.database;
                Object[] args = new Object[2];
                String key = (String) this.key;
                String title = (String) this.entry;
                String image = (String) this.meta;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                Database database = localStore.db;
                long accountId = this.accountId;
                args[0] = Long.valueOf(accountId);
                args[1] = key;
                boolean added;
                // An existing row means the item is on the watchlist, so the toggle deletes it;
                // otherwise it is inserted with the current wall-clock time in milliseconds.
                if (database.queryLong("SELECT 1 FROM watchlist WHERE account_id=? AND key=?", args) != null) {
                    database.execute("DELETE FROM watchlist WHERE account_id=? AND key=?", Long.valueOf(accountId), key);
                    added = false;
                } else {
                    database.execute("INSERT INTO watchlist(account_id, key, title, image, added) VALUES (?,?,?,?,?)", Long.valueOf(accountId), key, title, image, Long.valueOf(System.currentTimeMillis()));
                    added = true;
                }
                // TRUE when the item was added, FALSE when it was removed.
                return Boolean.valueOf(added);
            }
            case 1: {
                Long duration = (Long) this.database;
                Account account = (Account) this.entry;
                String key = (String) this.key;
                VodSource vodSource = (VodSource) this.meta;
                long knownDuration;
                // without a given duration, keep the one already stored
                if (duration == null) {
                    // Reads the saved progress row for the account and key; with no row, or a row
                    // without a duration, the duration falls back to 0.
                    LocalStore lookupStore = AppSettings.localStore();
                    Object[] lookupArgs = new Object[2];
                    long accountId = account.id;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                    Database lookupDatabase = lookupStore.db;
                    lookupArgs[0] = Long.valueOf(accountId);
                    lookupArgs[1] = key;
                    PlaybackProgress saved = (PlaybackProgress) kotlin.collections.CollectionsKt.firstOrNull(lookupDatabase.queryList("SELECT key, position, duration, updated, title, image, series_id, season, episode FROM progress WHERE account_id=? AND key=?",
                            lookupArgs, new ChannelMapper(lookupStore, accountId, 1)));
                    Long savedDuration = saved != null ? saved.duration : null;
                    knownDuration = savedDuration != null ? savedDuration.longValue() : 0L;
                } else {
                    knownDuration = duration.longValue();
                }
                // Both the lookup and the write go through the store from AppSettings, not through
                // a field of this task.
                LocalStore store = AppSettings.localStore();
                Object[] args = new Object[10];
                long accountId = account.id;
                long currentTimeMillis = System.currentTimeMillis();
                String title = vodSource.title;
                String image = vodSource.image;
                Long seriesId = vodSource.seriesId;
                Integer season = vodSource.season;
                Integer episode = vodSource.episode;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                Database database = store.db;
                args[0] = Long.valueOf(accountId);
                args[1] = key;
                // The position comes from the accountId field, as set by the kind 1 constructor.
                args[2] = Long.valueOf(this.accountId);
                args[3] = Long.valueOf(knownDuration);
                args[4] = Long.valueOf(currentTimeMillis);
                args[5] = title;
                args[6] = image;
                args[7] = seriesId;
                args[8] = season;
                args[9] = episode;
                // INSERT OR REPLACE rewrites every column of a conflicting row, so a duration that
                // was not passed in must first be read back to avoid overwriting it with 0.
                database.execute("INSERT OR REPLACE INTO progress(account_id, key, position, duration, updated, title, image, series_id, season, episode) VALUES (?,?,?,?,?,?,?,?,?,?)", args);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                CatalogIndex catalogIndex = (CatalogIndex) this.key;
                HomeScreen homeScreen = (HomeScreen) this.entry;
                ArrayList sections = (ArrayList) this.meta;
                LocalStore localStore = (LocalStore) this.database;
                // Collects recently used channels, asking the store for up to 40 recent keys per
                // account id.
                ArrayList recentChannels = catalogIndex.collectChannels(id -> localStore.recentChannelKeys(40, (Long) id));
                MainActivity activity = homeScreen.activity;
                ArrayList visible = new ArrayList();
                for (Object item : recentChannels) {
                    if (!activity.isChannelHidden((ChannelRecord) item)) {
                        visible.add(item);
                    }
                }
                // After dropping hidden channels, keeps at most 40 in their collected order.
                List top = kotlin.collections.CollectionsKt.take(visible, 40);
                // No section is added when no visible recent channel remains.
                if (!top.isEmpty()) {
                    ArrayList items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(top, 10));
                    for (Object item : top) {
                        ChannelRecord channel = (ChannelRecord) item;
                        // Without an EPG store for the channel's account, or without a matching
                        // EPG id, the current programme stays null.
                        EpgStore epg = MainActivity.epgFor(channel.acc);
                        Programme current = null;
                        if (epg != null) {
                            Number epgChannelId = epg.findChannelId(channel.epgId, channel.name);
                            if (epgChannelId != null) {
                                long now = this.accountId;
                                // The accountId field carries the current time for this kind.
                                ArrayList upcoming = epg.findUpcoming(epgChannelId.intValue(), now);
                                // first programme that has already started
                                for (Object programme : upcoming) {
                                    if (((Programme) programme).start <= now) {
                                        current = (Programme) programme;
                                        break;
                                    }
                                }
                            }
                        }
                        // The current programme is null when nothing in the upcoming list has
                        // started yet.
                        items.add(new LiveItem(channel, current));
                    }
                    // The section is appended to the caller's list in place; the task returns
                    // Unit.
                    sections.add(new ChannelGroup2("recent", "Recent channels", true, items));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
