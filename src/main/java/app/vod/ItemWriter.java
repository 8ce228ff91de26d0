/*
 * Writes one parsed catalog entry into the cache. It first writes the item row, then one item_cat
 * row per category, and all of them share one sort position taken from CacheStore.sortIndex. The
 * mode decides how the argument is cast and which columns are filled. After the rows are executed,
 * it increments the store's itemCount and invokes the StreamTask session.
 */
package app.vod;

import app.catalog.TitleParser;
import app.storage.Statement;
import app.sync.StreamTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class ItemWriter implements Function1 {
    // 0 writes movies, any other value writes series
    public final int mode;
    public final CacheStore store;
    public final StreamTask session;

    public ItemWriter(CacheStore cacheStore, StreamTask streamTask, int mode) {
        this.mode = mode;
        this.store = cacheStore;
        this.session = streamTask;
    }

    @Override
    public final Object invoke(Object entry) {
        switch (this.mode) {
            case 0: {
                MovieEntry movieEntry = (MovieEntry) entry;
                CacheStore cacheStore = this.store;
                Statement catLink = cacheStore.itemCatStatement;
                Intrinsics.checkNotNullParameter(movieEntry, "m");
                // The position is read and advanced before binding, so the item and its links
                // share it. For example, sortIndex 41 stores sort 41 and leaves 42 for the next
                // entry.
                int sort = cacheStore.sortIndex;
                cacheStore.sortIndex = sort + 1;
                Statement itemInsert = cacheStore.itemStatement;
                Long id = Long.valueOf(movieEntry.itemId);
                String name = movieEntry.name;
                // Movies leave plot, genre and backdrop NULL. The rating is bound as its decimal
                // string, so 8.4 becomes "8.4".
                itemInsert.bindAll(id, name, TitleParser.normalizeTitle(name), movieEntry.icon, String.valueOf(movieEntry.rating), movieEntry.year, Long.valueOf(movieEntry.added), movieEntry.ext, null, null, null, Integer.valueOf(sort));
                itemInsert.execute();
                // With an empty category list, only the item row is written.
                Iterator categories = movieEntry.categoryIds.iterator();
                while (categories.hasNext()) {
                    catLink.bindAll((String) categories.next(), Long.valueOf(movieEntry.itemId), Integer.valueOf(sort));
                    catLink.execute();
                }
                cacheStore.itemCount++;
                // Called once per written entry, after all of its rows have been executed.
                this.session.invoke();
                return Unit.INSTANCE;
            }
            default: {
                SeriesEntry seriesEntry = (SeriesEntry) entry;
                CacheStore cacheStore = this.store;
                Statement catLink = cacheStore.itemCatStatement;
                Intrinsics.checkNotNullParameter(seriesEntry, "x");
                int sort = cacheStore.sortIndex;
                cacheStore.sortIndex = sort + 1;
                Statement itemInsert = cacheStore.itemStatement;
                Object id = Long.valueOf(seriesEntry.itemId);
                String name = seriesEntry.name;
                Object normalizedName = TitleParser.normalizeTitle(name);
                String icon = seriesEntry.icon;
                String plot = seriesEntry.plot;
                // Series store an empty ext, put lastModified in the added column, and keep at
                // most the first 400 characters of plot.
                itemInsert.bindAll(id, name, normalizedName, icon, String.valueOf(seriesEntry.rating), seriesEntry.year, seriesEntry.lastModified, "", plot != null ? kotlin.text.StringsKt.take(plot, 400) : null, seriesEntry.genre, seriesEntry.backdrop, Integer.valueOf(sort));
                itemInsert.execute();
                Iterator categories = seriesEntry.categoryIds.iterator();
                while (categories.hasNext()) {
                    catLink.bindAll((String) categories.next(), Long.valueOf(seriesEntry.itemId), Integer.valueOf(sort));
                    catLink.execute();
                }
                cacheStore.itemCount++;
                this.session.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
