/*
 * Builds one grouped list of catalogue items from several repositories when invoke runs. Each
 * entry pairs an id with a VodRepository, and the id selects from itemsById the items to leave out
 * of that repository's results. Mode 0 merges the recent items, sorts them and keeps at most 300.
 * Any other mode merges the full listings unsorted. Both paths end in
 * HeroBrowseView.groupWithProgress.
 */
package app.guide;

import app.player.KeyComparator;
import app.vod.VodRepository;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public final class ChannelListLoader implements Function0 {
    public final int mode;
    public final ArrayList entries;
    public final LinkedHashMap itemsById;

    public ChannelListLoader(HeroBrowseView mainActivity, ArrayList entries, LinkedHashMap itemsById, int mode) {
        this.mode = mode;
        this.entries = entries;
        this.itemsById = itemsById;
    }

    @Override
    public final Object invoke() {
        List items;
        List indexes;
        switch (mode) {
            case 0:
                indexes = new ArrayList<>();
                for (Object element : entries) {
                    kotlin.Pair card = (kotlin.Pair) element;
                    long j = ((Number) card.getFirst()).longValue();
                    VodRepository vodRepository = (VodRepository) card.getSecond();
                    // The boxed long is the lookup key, so itemsById must be keyed by Long values
                    // for a hit; an Integer key would not match.
                    List mine = (List) itemsById.get(j);
                    // A missing id falls back to kotlin.collections.CollectionsKt.emptyList() instead of null.
                    if (mine == null) mine = kotlin.collections.CollectionsKt.emptyList();
                    CollectionsKt.toCollection(vodRepository.listRecentExcluding(300, (Collection) mine), indexes);
                }
                // Sorting runs on the merged list before the cut. If two repositories return 300
                // items each, all 600 are ordered by KeyComparator and only the first 300 survive,
                // whatever order the entries came in.
                items = CollectionsKt.sortedWith(indexes, new KeyComparator(16));
                return HeroBrowseView.groupWithProgress(CollectionsKt.take((Iterable) items, 300));
            default:
                indexes = new ArrayList<Object>();
                for (Object o : entries) {
                    kotlin.Pair card = (kotlin.Pair) o;
                    long j = ((Number) card.getFirst()).longValue();
                    VodRepository vodRepository = (VodRepository) card.getSecond();
                    List mine = (List) itemsById.get(j);
                    if (mine == null) mine = kotlin.collections.CollectionsKt.emptyList();
                    // This path has no sort and no cap: results keep entry order, then the order
                    // listItemsExcluding gives.
                    CollectionsKt.toCollection(VodRepository.listItemsExcluding(vodRepository, (Collection) mine), indexes);
                }
                List grouped = HeroBrowseView.groupWithProgress(indexes);

                return grouped;
        }
    }
}
