/*
 * Implements several unrelated single-argument callbacks in one class; kind selects the behaviour,
 * and the five generic fields hold different types for each kind. Kinds 0 and 1 serve EpgImporter.
 * Kind 0 registers a parsed XMLTV channel and its name keys, and kind 1 stores a parsed programme.
 * Kind 2 writes a VOD catalog body inside a database transaction at background thread priority.
 * Kind 3 acts on an episode's menu option in a detail panel. Any other kind handles a menu option
 * for a navigation section on the main activity.
 */
package app.epg;

import app.catalog.TitleParser;

import app.guide.ChannelOverlay;
import app.guide.DetailPanel;
import app.guide.HeroBrowseView;
import app.guide.MenuOption;
import app.guide.NavSection;
import app.guide.OpenPlaylistCoroutine;

import app.storage.Statement;

import app.sync.PlaylistSync;

import app.vod.CacheStore;
import app.vod.CatalogSyncTask;
import app.vod.Episode;
import app.vod.VodItem;
import app.vod.VodKind;

import app.xtream.Account;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ImportLambda implements Function1 {
    /**
     * kind decides how the fields are cast in invoke. A field filled for one kind is cast to a
     * different type by another, so each constructor must match the kind it sets.
     */
    public final int kind;
    public final Object map;
    public final Object secondary;
    public final Object store;
    public final Object counter;
    public final Object primary;

    /**
     * Builds the programme callback (kind 1). The channel map and statement are needed because a
     * programme may name a channel that has no channel element.
     */
    public ImportLambda(Statement progStmt, Ref.IntRef programmeCounter, HashMap ids, Ref.IntRef channelCounter, Statement channelStmt) {
        this.kind = 1;
        this.primary = progStmt;
        this.counter = programmeCounter;
        this.map = ids;
        this.secondary = channelCounter;
        this.store = channelStmt;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = kind;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                // For kind 0, map holds the source id to ech id map, secondary the name-key map,
                // store the filter cache, counter the next ech id, and primary the ech insert
                // statement.
                HashMap map = (HashMap) this.map;
                HashMap map1 = (HashMap) this.secondary;
                Ref.ObjectRef cache = (Ref.ObjectRef) this.store;
                Ref.IntRef counter = (Ref.IntRef) this.counter;
                Statement stmt = (Statement) this.primary;
                XmltvChannel channel = (XmltvChannel) obj;
                ArrayList names = channel.names;
                String id = channel.id;
                String lowerId = id.toLowerCase(Locale.ROOT);
                // Only the first element for an id inserts an ech row, named after its first
                // display name, or null if it has none.
                if (!map.containsKey(lowerId)) {
                    EpgImporter.resolveChannelId(map, counter, stmt, lowerId, channel.id, (String) kotlin.collections.CollectionsKt.firstOrNull(names));
                }
                // putIfAbsent lets the first channel that produces a name key own it, so later
                // channels with the same name do not steal the match.
                for (Object o : names) {
                    String name = (String) o;
                    String parsed = TitleParser.parseTitle(name).title;
                    map1.putIfAbsent("n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsed, '|', parsed), " ", "", false)), lowerId);
                }
                // The id itself also becomes a name key, cut at its last '.' when it has one. If
                // the parsed title is "bbc1", the id "bbc1.uk" gives "n:bbc1". An id without a dot
                // is used whole.
                String parsedId = TitleParser.parseTitle(kotlin.text.StringsKt.substringBeforeLast(id, '.', id)).title;
                map1.putIfAbsent("n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsedId, '|', parsedId), " ", "", false)), lowerId);
                // The name lookup built by the filter is stale now.
                cache.element = null;
                return unit;
            }
            case 1: {
                Statement progStmt = (Statement) this.primary;
                Ref.IntRef counter = (Ref.IntRef) this.counter;
                Object[] row = new Object[8];
                HashMap map = (HashMap) this.map;
                Ref.IntRef counter1 = (Ref.IntRef) this.secondary;
                Statement channelStmt = (Statement) this.store;
                XmltvProgramme p = (XmltvProgramme) obj;
                // A programme for an undeclared channel still gets an ech row, created here with a
                // null name.
                String channel = p.channel.toLowerCase(Locale.ROOT);
                row[0] = EpgImporter.resolveChannelId(map, counter1, channelStmt, channel, p.channel, null);
                row[1] = p.start;
                row[2] = p.stop;
                row[3] = p.title;
                row[4] = p.subtitle;
                row[5] = p.desc;
                row[6] = p.category;
                row[7] = p.episode;
                progStmt.bindAll(row);
                progStmt.execute();
                // EpgImporter reads this count both for its 500-programme partial threshold and
                // for the result.
                counter.element++;
                return unit;
            }
            case 2: {
                CacheStore cacheStore = (CacheStore) this.map;
                VodKind vodKind = (VodKind) this.secondary;
                Ref.IntRef count = (Ref.IntRef) this.counter;
                kotlin.jvm.functions.Function2 callback = (kotlin.jvm.functions.Function2) this.store;
                String source = (String) this.primary;
                okio.BufferedSource body = (okio.BufferedSource) obj;
                int previousPriority = 0;
                int myTid = android.os.Process.myTid();
                // Priority changes are best effort.
                try {
                    // The current priority is saved so that it can be restored in the finally
                    // block, even if the write throws.
                    previousPriority = android.os.Process.getThreadPriority(myTid);
                } catch (Exception e) {}
                try {
                    // Background priority while the catalog is written.
                    android.os.Process.setThreadPriority(10);
                } catch (Exception e) {}
                int intValue;
                try {
                    CatalogSyncTask task = new CatalogSyncTask(vodKind, body, cacheStore, count, callback, source);
                    // runInTransaction returns the task's result, which is unboxed as a count and
                    // becomes the return value.
                    intValue = ((Number) cacheStore.db.runInTransaction(task)).intValue();
                } finally {
                    try {
                        android.os.Process.setThreadPriority(previousPriority);
                    } catch (Exception e) {}
                }
                return intValue;
            }
            case 3: {
                DetailPanel detailPanel0 = (DetailPanel) this.map;
                Episode episode = (Episode) this.secondary;
                VodItem vodItem = (VodItem) this.store;
                Account account = (Account) this.counter;
                String profileId = (String) this.primary;
                MenuOption entry = (MenuOption) obj;
                // Unknown option ids do nothing.
                switch (entry.optionId) {
                    case "play": {
                        detailPanel0.playEpisode(episode);
                        return unit;
                    }
                    case "start": {
                        detailPanel0.host.playFrom(vodItem, episode, 0L);
                        return unit;
                    }
                    case "unwatched":
                    case "watched": {
                        // Watched and unwatched are both handed to one coroutine, which receives
                        // the option and so can tell them apart.
                        kotlinx.coroutines.BuildersKt.launch(detailPanel0.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new OpenPlaylistCoroutine(null, profileId, episode, vodItem, account, detailPanel0, entry));
                        return unit;
                    }
                    default: {
                        return unit;
                    }
                }
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.map;
                NavSection navSection = (NavSection) this.secondary;
                Account account = (Account) this.store;
                String profileId = (String) this.counter;
                String name = (String) this.primary;
                MenuOption entry = (MenuOption) obj;
                ChannelOverlay tVLiveOverlay = mainActivity.overlay;
                // The option panel is dismissed before either branch runs.
                tVLiveOverlay.dismissOptionPanel();
                if (Intrinsics.areEqual(entry.optionId, "hide")) {
                    kotlinx.coroutines.BuildersKt.launch(mainActivity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PlaylistSync(mainActivity, navSection, account, profileId, name, null));
                } else {
                    HeroBrowseView heroBrowseView = (HeroBrowseView) mainActivity.browseViews.get(navSection);
                    if (heroBrowseView != null) {
                        heroBrowseView.scrollToSelected();
                    }
                }
                return unit;
            }
        }
    }

    /**
     * Arguments fill map, secondary, store, counter and primary in that order. EpgImporter's kind
     * 0 passes the alias id map, name-key map, cache, channel counter and channel statement to
     * match the casts in case 0.
     */
    public ImportLambda(Object obj0, Object obj1, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.map = obj0;
        this.secondary = obj1;
        this.store = obj2;
        this.counter = obj3;
        this.primary = obj4;
    }

    /**
     * Builds the catalog-write callback (kind 2).
     */
    public ImportLambda(CacheStore cacheStore, VodKind vodKind, Ref.IntRef count, kotlin.jvm.functions.Function2 callback, String source) {
        this.kind = 2;
        this.map = cacheStore;
        this.secondary = vodKind;
        this.counter = count;
        this.store = callback;
        this.primary = source;
    }
}
