/*
 * Reads one account's catalog items and categories from tables item, item_cat and cat through
 * Database.queryList. Each item query selects the same ten columns, and readItem maps them by
 * position into a VodItem, stamping on this repository's kind and accountId, which no query
 * filters on. listCategoryIds selects hidden or adult-named categories. The two Excluding queries
 * drop items linked through item_cat to the categories passed in. findByIds batches id lookups and
 * returns the results in the caller's order.
 */
package app.vod;

import android.database.Cursor;

import app.catalog.RowFunction;
import app.storage.Database;
import app.storage.MappingFunction;
import app.storage.CursorReader;
import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class VodRepository {
    /**
     * Case-insensitive and whole-word only: the lookarounds reject a match inside a word, so XXX
     * Hits and Movies 18+ match while Adulthood does not. 18 and + may be separated by spaces.
     */
    public static final kotlin.text.Regex adultPattern = new kotlin.text.Regex("(?i)(?<!\\w)(xxx|adult|adults|porn|18\\s*\\+|\\+\\s*18|for adults)(?!\\w)");
    /**
     * The same Regex object under a second name.
     */
    public static final kotlin.text.Regex adultFilter = adultPattern;
    public final long accountId;
    public final Database db;
    public final VodKind kind;

    public VodRepository(Database db, VodKind kind, long accountId) {
        this.db = db;
        this.kind = kind;
        this.accountId = accountId;
    }

    // Maps one result row to a VodItem; an empty ext falls back to "mp4".
    public static final VodItem readItem(VodRepository vodRepository, CursorReader sqlRow) {
        VodKind vodKind = vodRepository.kind;
        Cursor cursor = sqlRow.cursor;
        long id = cursor.getLong(0);
        String name = sqlRow.getStringOrEmpty(1);
        String image = sqlRow.getStringOrNull(2);
        String raw = sqlRow.getStringOrNull(3);
        Double parsed = 0.0;
        if (raw != null) {
            parsed = StringsKt.toDoubleOrNull(raw);
        }
        double rating = parsed != null ? parsed.doubleValue() : 0.0d;
        Integer year = cursor.isNull(4) ? null : Integer.valueOf(sqlRow.getInt(4));
        String ext = sqlRow.getStringOrEmpty(5);
        if (ext.length() == 0) {
            ext = "mp4";
        }
        return new VodItem(vodKind, id, name, image, rating, year, ext, sqlRow.getStringOrNull(6), sqlRow.getStringOrNull(7), sqlRow.getStringOrNull(8), cursor.getLong(9), vodRepository.accountId);
    }

    /** One item row of this repository (readItem), as a row mapper. */
    public final VodItem row(Object sqlRow) {
        // The cast throws ClassCastException for anything other than a CursorReader; each
        // RowFunction in this class names this method as its target.
        return readItem(this, (CursorReader) sqlRow);
    }

    /**
     * With no categories to exclude, returns every item in i.sort order. Otherwise each category
     * value is bound as a query argument, so the joined IN list must yield one parameter slot per
     * element, in the same order. Both branches cap the result at 3000 rows.
     */
    public static ArrayList listItemsExcluding(VodRepository vodRepository, Collection collection) {
        if (collection.isEmpty()) {
            return vodRepository.db.queryList(Strings.limitQuery(3000, "SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i ORDER BY i.sort LIMIT "), new Object[0], new RowFunction(1, vodRepository, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 7));
        }
        MappingFunction mappingFunction = new MappingFunction(12);
        StringBuilder sb = new StringBuilder("SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i WHERE NOT EXISTS (SELECT 1 FROM item_cat ic WHERE ic.id = i.id AND ic.cat IN (");
        sb.append(kotlin.collections.CollectionsKt.joinToString(collection, ",", "", "", -1, "...", mappingFunction));
        sb.append(")) ORDER BY i.sort LIMIT 3000");
        String sql = sb.toString();
        String[] args = (String[]) collection.toArray(new String[0]);
        return vodRepository.db.queryList(sql, Arrays.copyOf(args, args.length), new RowFunction(1, vodRepository, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 8));
    }

    // Escapes the LIKE wildcards and the backslash used as escape character.
    public static final String escapeLike(String str) {
        return kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(str, "\\", "\\\\", false), "%", "\\%", false), "_", "\\_", false);
    }

    /**
     * Returns an empty list for no ids. Otherwise it queries in chunks of 500, so 1200 ids take
     * three queries of 500, 500 and 200.
     */
    public final List findByIds(ArrayList ids) {
        if (ids.isEmpty()) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        HashMap map = new HashMap();
        List chunks = kotlin.collections.CollectionsKt.chunked(ids, 500);
        Iterator iterator = chunks.iterator();
        while (iterator.hasNext()) {
            List chunk = (List) iterator.next();
            // The ids are joined inline with their toString, so each element must be numeric.
            String str = "SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i WHERE i.id IN (" + kotlin.collections.CollectionsKt.joinToString(chunk, ",", "", "", -1, "...", null) + ")";
            Object[] objArr = new Object[0];
            Iterator itemIterator = this.db.queryList(str, objArr, new RowFunction(1, this, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 9)).iterator();
            while (itemIterator.hasNext()) {
                VodItem vodItem = (VodItem) itemIterator.next();
                map.put(Long.valueOf(vodItem.id), vodItem);
            }
        }
        // Rebuilds the result in input order. Ids with no row are skipped, and repeated ids repeat
        // the item: ids 5, 3, 5 with 3 absent yield item 5 twice.
        ArrayList arrayList = new ArrayList();
        Iterator iterator2 = ids.iterator();
        while (iterator2.hasNext()) {
            VodItem vodItem2 = (VodItem) map.get(Long.valueOf(((Number) iterator2.next()).longValue()));
            if (vodItem2 != null) {
                arrayList.add(vodItem2);
            }
        }
        return arrayList;
    }

    public final ArrayList listCategories() {
        // The LEFT JOIN keeps categories without items, and COUNT(ic.id) counts only matched rows,
        // so those categories get 0. Rows come in c.sort order.
        return this.db.queryList("SELECT c.id, c.name, COUNT(ic.id) FROM cat c LEFT JOIN item_cat ic ON ic.cat = c.id GROUP BY c.id ORDER BY c.sort", new Object[0], new MappingFunction(11));
    }

    // Ids of the categories that are hidden or, with excludeAdult, have an adult name.
    public final ArrayList listCategoryIds(Set hided, boolean excludeAdult) {
        ArrayList listCategories = listCategories();
        ArrayList arrayList = new ArrayList();
        Iterator iterator = listCategories.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (hided.contains(((VodCategory) next).hideKey) || (excludeAdult && adultPattern.containsMatchIn(((VodCategory) next).name))) {
                arrayList.add(next);
            }
        }
        ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator iterator2 = arrayList.iterator();
        while (iterator2.hasNext()) {
            arrayList2.add(((VodCategory) iterator2.next()).id);
        }
        return arrayList2;
    }

    /**
     * Returns the first matching row, or null when no item has that id.
     */
    public final VodItem findItem(long id) {
        Object[] args = {id};
        RowFunction rowFunction = new RowFunction(1, this, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 11);
        return (VodItem) kotlin.collections.CollectionsKt.firstOrNull(this.db.queryList("SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i WHERE i.id = ?", args, rowFunction));
    }

    /**
     * Same exclusion scheme as listItemsExcluding, but ordered by i.added newest first and capped
     * by the caller's limit instead of 3000.
     */
    public final ArrayList listRecentExcluding(int limit, Collection excludeCats) {
        Intrinsics.checkNotNullParameter(excludeCats, "excludeCats");
        if (excludeCats.isEmpty()) {
            return this.db.queryList(Strings.limitQuery(limit, "SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i ORDER BY i.added DESC LIMIT "), new Object[0], new RowFunction(1, this, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 12));
        }
        MappingFunction mappingFunction = new MappingFunction(10);
        StringBuilder sb = new StringBuilder("SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i WHERE NOT EXISTS (SELECT 1 FROM item_cat ic WHERE ic.id = i.id AND ic.cat IN (");
        sb.append(kotlin.collections.CollectionsKt.joinToString(excludeCats, ",", "", "", -1, "...", mappingFunction));
        sb.append(")) ORDER BY i.added DESC LIMIT ");
        // The limit is appended as an int literal rather than bound as a parameter.
        sb.append(limit);
        String sql = sb.toString();
        String[] args = (String[]) excludeCats.toArray(new String[0]);
        return this.db.queryList(sql, Arrays.copyOf(args, args.length), new RowFunction(1, this, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 13));
    }
}
