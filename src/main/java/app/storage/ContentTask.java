/*
 * Bundles four deferred jobs behind one Function0, chosen by kind: 0 toggles a favourite for an
 * account, 1 toggles a programme reminder, 2 appends a sport section of shows on now or within two
 * hours to the home screen's section list, and any other kind lists VOD items excluding an
 * account's set and groups them with progress. The target and payload fields are reused per kind,
 * so each must be the type its case casts it to. For kind 2 the accountId field carries the
 * current time instead of an account. The toggle cases return TRUE when a row was added and FALSE
 * when one was removed.
 */
package app.storage;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.catalog.CatalogIndex;
import app.catalog.CategorySummary;
import app.catalog.ChannelRecord;
import app.epg.EpgStore;
import app.epg.Programme;
import app.guide.ChannelGroup2;
import app.guide.HeroBrowseView;
import app.guide.HomeScreen;
import app.guide.RankingComparator;
import app.guide.ShowItem;
import app.vod.VodRepository;

public final class ContentTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;
    public final long accountId;
    public final Object payload;

    /**
     * General constructor; kind is not checked, so a value other than 0, 1 or 2 runs the VOD
     * grouping case.
     */
    public ContentTask(int kind, long accountId, Object target, Object payload) {
        this.kind = kind;
        this.accountId = accountId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The view argument is not stored; kind 3 has no case of its own and reaches the default
     * branch of invoke.
     */
    public ContentTask(HeroBrowseView heroBrowseView, VodRepository vodRepository, LinkedHashMap itemsByAccount, long accountId) {
        this.kind = 3;
        this.target = vodRepository;
        this.payload = itemsByAccount;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                LocalStore localStore = (LocalStore) this.target;
                Object[] args = new Object[2];
                String key = (String) this.payload;
                // Dereferences the store so a null target fails here with a NullPointerException
                // before any query runs.
                localStore.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
                Database database = localStore.db;
                long accountId = this.accountId;
                args[0] = Long.valueOf(accountId);
                args[1] = key;
                // An existing row means the key is already a favourite, so the toggle removes it
                // instead of inserting a duplicate.
                if (database.queryLong("SELECT 1 FROM favourite WHERE account_id=? AND fav_key=?", args) != null) {
                    database.execute("DELETE FROM favourite WHERE account_id=? AND fav_key=?", Long.valueOf(accountId), key);
                    return Boolean.FALSE;
                }
                // The new favourite is placed after the highest sort value for the account, e.g.
                // existing sorts 1, 2 and 5 give 6; with no favourites MAX is null, so the first
                // one gets sort 1.
                Long maxSort = database.queryLong("SELECT MAX(sort) FROM favourite WHERE account_id=?", Long.valueOf(accountId));
                long lastSort = maxSort != null ? maxSort.longValue() : 0L;
                database.execute("INSERT INTO favourite(account_id, fav_key, sort) VALUES (?,?,?)", Long.valueOf(accountId), key, Long.valueOf(lastSort + 1));
                return Boolean.TRUE;
            }
            case 1: {
                LocalStore localStore = (LocalStore) this.target;
                Object[] args = new Object[3];
                Reminder reminder = (Reminder) this.payload;
                String channelKey = reminder.channelKey;
                long start = reminder.start;
                localStore.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channelKey, "channelKey");
                Database database = localStore.db;
                long accountId = this.accountId;
                args[0] = Long.valueOf(accountId);
                args[1] = channelKey;
                args[2] = Long.valueOf(start);
                // A reminder is identified by account, channel key and start only; channel name
                // and title are stored but do not take part in the toggle match.
                if (database.queryLong("SELECT 1 FROM reminder WHERE account_id=? AND channel_key=? AND start=?", args) != null) {
                    database.execute("DELETE FROM reminder WHERE account_id=? AND channel_key=? AND start=?", Long.valueOf(accountId), channelKey, Long.valueOf(start));
                    return Boolean.FALSE;
                }
                database.execute("INSERT INTO reminder(account_id, channel_key, channel_name, start, title) VALUES (?,?,?,?,?)", Long.valueOf(accountId), channelKey, reminder.channelName, Long.valueOf(start), reminder.title);
                return Boolean.TRUE;
            }
            case 2: {
                HomeScreen homeScreen = (HomeScreen) this.target;
                ArrayList sections = (ArrayList) this.payload;
                MainActivity activity = homeScreen.activity;
                CatalogIndex catalogIndex = activity.catalog;
                List sportItems = null;
                if (catalogIndex != null) {
                    ArrayList sportCategories = new ArrayList();
                    // Keeps categories that the activity does not hide and whose name matches the
                    // sport pattern.
                    for (Object item : catalogIndex.loadCategories()) {
                        CategorySummary category = (CategorySummary) item;
                        if (!activity.isCategoryHidden(category) && HomeScreen.sportPattern.containsMatchIn(category.name)) {
                            sportCategories.add(item);
                        }
                    }
                    if (!sportCategories.isEmpty()) {
                        LinkedHashMap channels = new LinkedHashMap();
                        Iterator categoryIterator = sportCategories.iterator();
                        while (categoryIterator.hasNext()) {
                            Iterator channelIterator = catalogIndex.getCategoryChannels(((CategorySummary) categoryIterator.next()).id).iterator();
                            while (channelIterator.hasNext()) {
                                ChannelRecord channel = (ChannelRecord) channelIterator.next();
                                // Caps the collected channels at 300; the check runs before each
                                // insert, and the outer check below stops scanning further
                                // categories once the cap is hit. putIfAbsent keeps the first
                                // record when a channel appears in several sport categories.
                                if (channels.size() >= 300) {
                                    break;
                                }
                                channels.putIfAbsent(channel.id, channel);
                            }
                            if (channels.size() >= 300) {
                                break;
                            }
                        }
                        // The favourite keys are later handed to the ranking comparator.
                        Object favouriteKeys = activity.favourites;
                        HashSet seen = new HashSet();
                        ArrayList matches = new ArrayList();
                        Collection values = channels.values();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                        // Channels are grouped by account because each account has its own EPG
                        // store.
                        LinkedHashMap channelsByAccount = new LinkedHashMap();
                        for (Object item : values) {
                            Long accountKey = ((ChannelRecord) item).acc;
                            Object group = channelsByAccount.get(accountKey);
                            if (group == null) {
                                group = new ArrayList();
                                channelsByAccount.put(accountKey, group);
                            }
                            ((List) group).add(item);
                        }
                        // For this kind the accountId field holds the current time, in the same
                        // units as programme start and stop, since 7200 is added to it for a
                        // two-hour window.
                        long now = this.accountId;
                        for (Object accountEntry : channelsByAccount.entrySet()) {
                            Map.Entry entry = (Map.Entry) accountEntry;
                            long accountKey = ((Number) entry.getKey()).longValue();
                            List accountChannels = (List) entry.getValue();
                            // An account without an EPG store contributes no shows.
                            EpgStore epg = MainActivity.epgFor(accountKey);
                            if (epg != null) {
                                HashMap channelsByEpgId = new HashMap();
                                for (Object item : accountChannels) {
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(item, "next(...)");
                                    ChannelRecord channel = (ChannelRecord) item;
                                    Number epgChannelId = epg.findChannelId(channel.epgId, channel.name);
                                    if (epgChannelId != null) {
                                        // Several catalog channels can resolve to the same EPG id;
                                        // only the first one found is kept for that id.
                                        channelsByEpgId.putIfAbsent(Integer.valueOf(epgChannelId.intValue()), channel);
                                    }
                                }
                                if (!channelsByEpgId.isEmpty()) {
                                    Set keys = channelsByEpgId.keySet();
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                                    // two hours ahead
                                    long windowEnd = 7200 + now;
                                    // Programmes for all resolved EPG ids of the account are
                                    // fetched in one range query.
                                    for (Object programmesObject : epg.getProgrammesInRange(keys, now, windowEnd).entrySet()) {
                                        Map.Entry programmesEntry = (Map.Entry) programmesObject;
                                        int epgChannelId = ((Number) programmesEntry.getKey()).intValue();
                                        List programmes = (List) programmesEntry.getValue();
                                        ChannelRecord channel = (ChannelRecord) channelsByEpgId.get(Integer.valueOf(epgChannelId));
                                        if (channel != null) {
                                            for (Object programmeObject : programmes) {
                                                Programme programme = (Programme) programmeObject;
                                                long stop = programme.stop;
                                                long start = programme.start;
                                                String title = programme.title;
                                                // Keeps programmes overlapping the window that are
                                                // not off-air fillers and whose title is not just
                                                // the channel name; with now=1000 and
                                                // windowEnd=8200, a show 900-1500 is kept as on air,
                                                // one starting at exactly 8200 is kept, and one
                                                // ending at 1000 is dropped.
                                                if (stop > now && start <= windowEnd && !HomeScreen.offAirPattern.containsMatchIn(title) && !title.equalsIgnoreCase(channel.name)) {
                                                    StringBuilder sb = new StringBuilder();
                                                    // Locale.ROOT keeps the lowercased dedupe key
                                                    // independent of the device locale.
                                                    Locale locale = Locale.ROOT;
                                                    String lowerCase = title.toLowerCase(locale);
                                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                                    sb.append(lowerCase);
                                                    sb.append('|');
                                                    sb.append(start);
                                                    // skip the same show already listed on another channel
                                                    if (seen.add(sb.toString())) {
                                                        matches.add(new kotlin.Pair(channel, programme));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        List items = null;
                        if (!matches.isEmpty()) {
                            ArrayList visible = new ArrayList();
                            Iterator matchIterator = matches.iterator();
                            while (matchIterator.hasNext()) {
                                Object next = matchIterator.next();
                                // Hidden channels are dropped after deduplication and before
                                // ranking.
                                if (!activity.isChannelHidden((ChannelRecord) ((kotlin.Pair) next).getFirst())) {
                                    visible.add(next);
                                }
                            }
                            // Sorts the visible matches with the ranking comparator, which gets
                            // the current time and favourite keys, and keeps at most the first 24.
                            Iterable top = (Iterable) kotlin.collections.CollectionsKt.take((Iterable) kotlin.collections.CollectionsKt.sortedWith(visible, new RankingComparator(now, (Set) favouriteKeys)), 24);
                            items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(top, 10));
                            for (Object pairObject : top) {
                                kotlin.Pair pair = (kotlin.Pair) pairObject;
                                items.add(new ShowItem((ChannelRecord) pair.getFirst(), (Programme) pair.getSecond()));
                            }
                            // If every match was on a hidden channel the list is empty and becomes
                            // null, so no sport section is added.
                            if (items.isEmpty()) {
                                items = null;
                            }
                        }
                        if (items != null) {
                            sportItems = items;
                        }
                    }
                }
                if (sportItems != null) {
                    // The section is appended to the caller's list in place; the task itself only
                    // returns Unit.
                    sections.add(new ChannelGroup2("sport", "Sport · live and next 2 hours", true, sportItems));
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                VodRepository vodRepository = (VodRepository) this.target;
                // An account with no entry in the map is passed kotlin.collections.CollectionsKt.emptyList() instead of null.
                List items = (List) ((LinkedHashMap) this.payload).get(Long.valueOf(this.accountId));
                // The grouped result is returned as the task's value.
                return HeroBrowseView.groupWithProgress(VodRepository.listItemsExcluding(vodRepository, (Collection) (items == null ? kotlin.collections.CollectionsKt.emptyList() : items)));
            }
        }
    }
}
