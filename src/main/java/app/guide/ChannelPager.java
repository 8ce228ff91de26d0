/*
 * Serves channel rows by index from a cache and, on a miss, launches a background GuideRowLoader
 * for the 24-row page that holds that index. Until setChannels installs a list, getPage returns
 * only empty lists. setChannels also decides whether any channel resolves, bumps generation and
 * empties every cache and the pending set. loadPage hands the loader a snapshot of one page
 * together with the lookup and the generation current at launch.
 */
package app.guide;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.network.AppSettings;
import kotlin.coroutines.EmptyCoroutineContext;
import java.util.Iterator;
import app.stream.LruCache2;
import kotlin.collections.AbstractIterator;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Loads channel rows lazily in pages of 24 and caches the loaded rows. */
public final class ChannelPager {
    public final CancelHandler source;
    public List channels = EmptyList.INSTANCE;
    public Function1 channelLookup = new LabelMapper(0);
    public final LruCache2 pageCache = new LruCache2(256, 0.75f, true, 2);
    /**
     * Page numbers whose load has been launched; getPage starts a load only when adding the number
     * here succeeds, and setChannels empties it.
     */
    public final HashSet pendingPages = new HashSet();
    public final HashMap groupCache = new HashMap();
    public int generation;
    public int cursor;
    public boolean hasMatch;

    public ChannelPager(CancelHandler source) {
        this.source = source;
    }

    public final List getPage(int index) {
        List EMPTY;
        if (index < 0 || index >= this.channels.size()) {
            EMPTY = EmptyList.INSTANCE;
        } else if (!this.hasMatch) {
            EMPTY = EmptyList.INSTANCE;
        } else {
            List<Object> cached = (List) this.pageCache.get(Integer.valueOf(index));
            if (cached != null) {
                return cached;
            }
            // The cache is keyed by row index but loads run per page: index 50 gives page 2, which
            // covers rows 48 to 71.
            int page = index / 24;
            if (this.pendingPages.add(page)) {
                loadPage(page);
            }
            // Null means the row is not loaded yet, unlike the empty list returned for an index
            // with nothing to show.
            return null;
        }
        return EMPTY;
    }

    public final void setChannels(List channels, Function1 lookup) {
        Intrinsics.checkNotNullParameter(channels, "channels");
        this.channels = channels;
        this.channelLookup = lookup;
        // Each channel is mapped by LabelMapper(1) to a number and duplicates are dropped; the
        // loop stops at the first key the lookup maps to non-null, so an empty channel list leaves
        // hasMatch false.
        Iterator keys = SequencesKt.distinct(SequencesKt.map(CollectionsKt.asSequence(channels), new LabelMapper(1))).iterator();
        // true as soon as one channel key resolves through the lookup
        boolean hit = false;
        while (true) {
            if (keys.hasNext()) {
                if (lookup.invoke(((Number) keys.next()).longValue()) != null) {
                    hit = true;
                    break;
                }
            } else {
                break;
            }
        }
        boolean z = hit;
        this.hasMatch = z;
        this.generation++;
        this.cursor = 0;
        this.pageCache.clear();
        this.pendingPages.clear();
        this.groupCache.clear();
    }

    public final void loadPage(int page) {
        int generation = this.generation;
        int start = page * 24;
        // end is clamped to the list size, so the last page can be short: with 50 channels, page 2
        // covers indexes 48 and 49 only.
        int end = Math.min(this.channels.size(), start + 24);
        List pageChannels = CollectionsKt.toList((Iterable) this.channels.subList(start, end));
        Function1 lookup = this.channelLookup;
        BuildersKt.launch(AppSettings.profiles, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new GuideRowLoader(generation, this, start, end, page, pageChannels, lookup).load(continuation));
    }
}
