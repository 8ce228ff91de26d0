/*
 * Runs one of four background jobs for the main activity, chosen by the kind field that each
 * constructor sets. create copies the instance with the same kind, payload and value, and invoke
 * runs invokeSuspend on that fresh copy. No branch suspends, so each job returns its result
 * directly. The long value means something different in each job. The group-state job also writes
 * myGroups, groupRows and selectedCount onto the activity, so those fields change together with
 * its returned result.
 */
package app.guide;

import android.util.Log;

import app.xtream.Account;
import app.catalog.CatalogIndex;
import app.catalog.CategorySummary;
import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import com.jaltavio.app.ui.MainActivity;
import app.network.Mapper;
import app.net.Services;
import app.epg.EpgStore;
import app.epg.Programme;
import app.storage.GroupRecord;
import app.storage.Reminder;
import app.views.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Background work for {@link MainActivity}: picks the accounts whose guide needs refreshing (0),
 * looks up a reminder in the catalog (1), builds the channel list state (2) and maps channel ids
 * to the programme currently on air (3).
 */
public final class ChannelLoader extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Picks the branch in create and invokeSuspend. Values 0, 1 and 2 have their own branches; any
     * other value takes the default now-playing branch.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Read per kind: for kinds 0 and 3 it is the current Unix time in seconds, compared with guide
     * timestamps. For kind 1 it is the first argument of catalog.find. For kind 2 it is the
     * requested group id.
     */
    public final long value;
    /**
     * Holds the list of accounts for kind 0, a Reminder for kind 1, a CatalogIndex for kind 2 or
     * an ArrayList of ChannelRecord for kind 3. create casts it back to the matching type.
     */
    public final Object payload;

    /**
     * Builds the reminder-lookup job, so kind is fixed to 1 here.
     */
    public ChannelLoader(MainActivity activity, long value, Reminder reminder, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        kind = 1;
        this.activity = activity;
        this.value = value;
        payload = reminder;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object argument, kotlin.coroutines.Continuation continuation) {
        switch (kind) {
            case 0:
                return new ChannelLoader((List) payload, activity, value, continuation, 0);
            case 1:
                return new ChannelLoader(activity, value, (Reminder) payload, continuation);
            case 2:
                return new ChannelLoader(activity, (CatalogIndex) payload, value, continuation);
            default:
                return new ChannelLoader((ArrayList) payload, activity, value, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ChannelLoader) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0:
                {
                    // Rethrows if the coroutine was resumed with a failure. Otherwise the result
                    // is unused.
                    kotlin.ResultKt.throwOnFailure(result);
                    Iterable accounts = (List) this.payload;
                    long now = value;
                    ArrayList stale = new ArrayList<>();
                    // For each account, works out how far its stored guide reaches and how old the
                    // import is, and logs a one-line status. It then keeps the account only if it
                    // still needs a refresh.
                    for (Object item : accounts) {
                        Account account = (Account) item;
                        EpgStore store = MainActivity.epgStore(account.id);
                        long reach;
                        if (store != null) {
                            // reach is the latest programme start plus the store's time offset. An
                            // empty table gives null, which is treated as 0, meaning no coverage.
                            Long maxStart = store.db.queryLong("SELECT MAX(start) FROM prog");
                            long start = maxStart != null ? maxStart : 0L;
                            reach = start > 0L ? start + store.timeOffset : 0L;
                        } else {
                            reach = 0L;
                        }
                        long ageHours;
                        if (store != null) {
                            String importedAt = store.db.queryString("SELECT v FROM meta WHERE k='imported_at'");
                            Long parsed;
                            long imported;
                            // imported_at is stored as text, and a missing or non-numeric value
                            // counts as unknown.
                            if (importedAt != null && (parsed = kotlin.text.StringsKt.toLongOrNull(importedAt)) != null) {
                                imported = parsed;
                            } else {
                                imported = 0L;
                            }
                            // Age is in whole hours, truncated: an import 7300 s before now gives
                            // 2. A value of -1 marks an unknown age and is logged as "?".
                            ageHours = imported > 0L ? (now - imported) / 3600 : -1L;
                        } else {
                            ageHours = -1L;
                        }
                        String status;
                        if (store == null) {
                            status = "no guide yet";
                        } else {
                            String age = ageHours < 0L ? "?" : ageHours + "h";
                            String until;
                            if (reach > 0L) {
                                // reach is in seconds, hence the factor of 1000. Locale.UK fixes
                                // the weekday abbreviations in the log, whatever the device
                                // locale.
                                until = new SimpleDateFormat("EEE HH:mm", Locale.UK).format(new Date(1000 * reach));
                            } else {
                                until = "nothing";
                            }
                            status = "updated " + age + " ago, reaches " + until;
                        }
                        Log.i("Guide", account.name + " (" + account.id + "): " + status);
                        // Skip M3U accounts without a playlist and guides that already cover the next hour.
                        if (account.hasM3uUrl() && Services.playlists().find(account) == null || store != null && reach >= 3600 + now) {
                            continue;
                        }
                        stale.add(item);
                    }
                    // Kept accounts stay in input order, and an empty input gives an empty list.
                    return stale;
                }
            case 1:
                {
                    kotlin.ResultKt.throwOnFailure(result);
                    CatalogIndex catalog = this.activity.catalog;
                    // Gives null while the activity has no catalog. Otherwise it looks up the
                    // reminder's key with value as the first argument.
                    return catalog != null ? catalog.find(value, ((Reminder) this.payload).key) : null;
                }
            case 2:
                {
                    kotlin.ResultKt.throwOnFailure(result);
                    CatalogIndex catalog = (CatalogIndex) this.payload;
                    // Read once here and passed unchanged to both buildChannels and the result.
                    LinkedHashMap accountMap = this.activity.currentMap();
                    ArrayList categories = catalog.categories();
                    ArrayList visible = new ArrayList<>();
                    // Hidden categories are dropped. The check below then sends a hidden
                    // non-negative group id back to All channels.
                    for (Object category : categories) {
                        if (!this.activity.isHidden((CategorySummary) category)) {
                            visible.add(category);
                        }
                    }
                    // My groups are loaded with their channel counts only when the setting is on.
                    // Otherwise the list is empty, so any my-group selection below falls back to
                    // -1.
                    this.activity.myGroups = Services.settings().myGroupsEnabled()
                            ? Services.database().db
                            .queryList("SELECT g.id, g.name, (SELECT COUNT(*) FROM my_group_channel c WHERE c.group_id = g.id) FROM my_group g ORDER BY g.sort, g.id",
                            new Object[0], new Mapper(16)) : kotlin.collections.CollectionsKt.emptyList();
                    this.activity.groupRows = MainActivity.buildRows(this.activity, catalog);
                    long selected = value;
                    // Fall back to "All channels" when the selected group no longer exists.
                    if (selected >= 0L) {
                        // A non-negative id is an ordinary category and must be among the visible
                        // ones.
                        boolean found = false;
                        for (Object category : visible) {
                            if (((CategorySummary) category).id == selected) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            selected = -1L;
                        }
                    }
                    // Account-group ids encode the account as -1000 minus the id, so the catalog
                    // entry must still exist. For example, selected -1005 looks up entry 5.
                    if (MainActivity.isAccountGroup(selected) && catalog.entryFor(-1000L - selected) == null) {
                        selected = -1L;
                    }
                    if (MainActivity.isMyGroup(selected)) {
                        boolean found = false;
                        for (Object group : (Iterable) this.activity.myGroups) {
                            // My-group ids are -2000000 minus the group id, so group 7 is selected
                            // as -2000007.
                            if (-2000000L - ((GroupRecord) group).id == selected) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            selected = -1L;
                        }
                    }
                    // Only a visible category with the selected id is checked for a parental lock.
                    // If none matches, no lock applies.
                    CategorySummary current = null;
                    for (Object category : visible) {
                        if (((CategorySummary) category).id == selected) {
                            current = (CategorySummary) category;
                            break;
                        }
                    }
                    if (current != null && this.activity.isLocked(current)) {
                        Log.i("Parental", "group " + current.name + " is locked: showing All channels");
                        selected = -1L;
                    }
                    // Built from the final selection after every fallback, so a stale or locked
                    // group yields the All channels list.
                    List channels = MainActivity.buildChannels(this.activity, catalog, selected, accountMap);
                    int count;
                    // For All channels the count is the list size. For any other selection it is
                    // the total across every catalog entry, not the group's size. The total is
                    // reused whenever selectedCount is already set.
                    if (selected == -1L) {
                        count = channels.size();
                    } else {
                        Integer cached = this.activity.selectedCount;
                        if (cached != null) {
                            count = cached;
                        } else if (catalog.isMerged()) {
                            // For a merged catalog, every account's filtered channels are loaded
                            // and duplicates are removed by key. Two accounts with 3 and 4
                            // channels that share 2 keys count 5.
                            ArrayList all = new ArrayList<>();
                            for (Object entry : catalog.entries) {
                                kotlin.Pair pair = (kotlin.Pair) entry;
                                Account account = (Account) pair.getFirst();
                                kotlin.collections.CollectionsKt.toCollection(((ChannelDao) pair.getSecond()).channels(this.activity.channelFilter(account.id)), all);
                            }
                            // Channels present in several accounts count once.
                            HashSet seen = new HashSet<>();
                            ArrayList unique = new ArrayList<>();
                            for (Object channel : all) {
                                if (seen.add(((ChannelRecord) channel).key)) {
                                    unique.add(channel);
                                }
                            }
                            count = unique.size();
                        } else {
                            // For a non-merged catalog, each account's filtered count is summed
                            // without loading channels, so duplicate keys are not removed.
                            count = 0;
                            for (Object entry : catalog.entries) {
                                kotlin.Pair pair = (kotlin.Pair) entry;
                                Account account = (Account) pair.getFirst();
                                count += ((ChannelDao) pair.getSecond()).count(this.activity.channelFilter(account.id));
                            }
                        }
                    }
                    // Written on every run, including All channels, where it holds the list size.
                    this.activity.selectedCount = Integer.valueOf(count);
                    Map counts;
                    // Per-account counts exist only for merged catalogs, keyed by account id in
                    // entry order. Other catalogs get an empty map.
                    if (catalog.isMerged()) {
                        ArrayList entries = catalog.entries;
                        // Presizes the map for the number of entries, with a floor of 16.
                        int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entries, 10));
                        counts = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                        for (Object entry : entries) {
                            kotlin.Pair pair = (kotlin.Pair) entry;
                            Account account = (Account) pair.getFirst();
                            ChannelDao index = (ChannelDao) pair.getSecond();
                            counts.put(Long.valueOf(account.id), Integer.valueOf(index.count(this.activity.channelFilter(account.id))));
                        }
                    } else {
                        counts = kotlin.collections.MapsKt.emptyMap();
                    }
                    // selected may differ from the requested value after the fallbacks, so callers
                    // should read the id carried in the result.
                    return new GroupData(selected, visible, channels, accountMap, count, counts);
                }
            default:
                {
                    kotlin.ResultKt.throwOnFailure(result);
                    ArrayList channels = (ArrayList) this.payload;
                    long now = value;
                    // One entry per channel id, in list order. A later channel with the same id
                    // replaces the earlier label.
                    int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(channels, 10));
                    Map nowPlaying = new LinkedHashMap<>(capacity >= 16 ? capacity : 16);
                    for (Object item : channels) {
                        ChannelRecord channel = (ChannelRecord) item;
                        // A channel gets an empty label if its account has no guide store, or if
                        // the guide has no channel matching its epg id and title.
                        EpgStore store = MainActivity.epgStore(channel.accountId);
                        Number guideChannel;
                        if (store != null) {
                            guideChannel = store.findChannel(channel.epgId, channel.title);
                        } else {
                            guideChannel = null;
                        }
                        Programme onAir = null;
                        if (guideChannel != null) {
                            // Uses the first returned programme that has already started. If every
                            // returned programme starts after now, nothing is on air.
                            ArrayList programmes = store.programmes(guideChannel.intValue(), now);
                            for (Object programme : programmes) {
                                if (((Programme) programme).start <= now) {
                                    onAir = (Programme) programme;
                                    break;
                                }
                            }
                        }
                        String label;
                        // The label is the formatted start time, two spaces, then the title. When
                        // nothing is on air it is an empty string, so every channel still gets an
                        // entry.
                        if (onAir == null || (label = (ViewUtils.formatTime(onAir.start) + "  " + onAir.title)) == null) {
                            label = "";
                        }
                        nowPlaying.put(Long.valueOf(channel.id), label);
                    }
                    return nowPlaying;
                }
        }
    }

    /**
     * Builds the group-state job (kind 2) for the given catalog and requested group id.
     */
    public ChannelLoader(MainActivity activity, CatalogIndex catalog, long value, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        kind = 2;
        this.activity = activity;
        payload = catalog;
        this.value = value;
    }

    /**
     * Shared by the stale-account scan and the now-playing map. The caller passes kind 0 or 3
     * together with the matching list.
     */
    public ChannelLoader(List list, MainActivity activity, long value, kotlin.coroutines.Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        payload = list;
        this.activity = activity;
        this.value = value;
    }
}
