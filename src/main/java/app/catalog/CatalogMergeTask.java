/*
 * Runs one of two jobs, chosen by the constructor used. Built with a Database, it rebuilds a
 * catalog's derived tables. It groups stream rows into channels through StreamRowReader and
 * ViewUtils.writeRows, then numbers the channels. It maps categories onto mcat rows, links
 * channels to them, and finally writes the merge flag and schema 3 to meta. Built with a map and a
 * CategorySummary, it instead answers whether that category passes a filter.
 */
package app.catalog;

import app.stream.Strings;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.network.Mapper;
import app.storage.Database;
import app.storage.Statement;
import app.views.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class CatalogMergeTask implements Function0 {
    /**
     * Set to 0 for the rebuild job and 1 for the filter; source and context hold that job's inputs
     * and are cast back in invoke.
     */
    public final int kind;
    public final Object source;
    public final boolean mergeMode;
    public final Object context;

    public CatalogMergeTask(Database database, boolean mergeMode, ChannelInfo info) {
        this.kind = 0;
        this.source = database;
        this.mergeMode = mergeMode;
        this.context = info;
    }

    public CatalogMergeTask(boolean mergeMode, LinkedHashMap linkedHashMap, CategorySummary categorySummary) {
        this.kind = 1;
        this.mergeMode = mergeMode;
        this.source = linkedHashMap;
        this.context = categorySummary;
    }

    @Override
    public final Object invoke() {
        // In the filter job every category passes when merging. Otherwise a category passes only
        // if the set stored for its account holds its hkey; an account with no entry counts as an
        // empty set.
        if (this.kind != 0) {
            CategorySummary categorySummary = (CategorySummary) this.context;
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.source;
            if (!this.mergeMode) {
                Set set = (Set) linkedHashMap.get(Long.valueOf(categorySummary.acc));
                if (!(set != null ? set : EmptySet.INSTANCE).contains(categorySummary.hkey)) {
                    return false;
                }
            }
            return true;
        }
        Database database = (Database) this.source;
        ChannelInfo channelInfo = (ChannelInfo) this.context;
        boolean merge = this.mergeMode;
        // The derived tables are cleared and every stream is unlinked first, so nothing from an
        // earlier run survives the rebuild.
        database.execute("DELETE FROM mcat_channel");
        database.execute("DELETE FROM mcat");
        database.execute("DELETE FROM channel");
        database.execute("UPDATE stream SET channel_id = NULL");
        Statement channelInsert = database.compileStatement2("INSERT INTO channel(id, fav_key, name, search, icon, epg_id, archive_days, quality, variants, sort) VALUES (?,?,?,?,?,?,?,?,?,?)");
        Statement streamUpdate = database.compileStatement2("UPDATE stream SET channel_id = ? WHERE stream_id = ?");
        // A channel id counter starting at 1, shared with StreamRowReader and with the final
        // writeRows call.
        Ref.LongRef channelId = new Ref.LongRef();
        channelId.element = 1L;
        ArrayList rows = new ArrayList(8);
        Ref.ObjectRef lastGroup = new Ref.ObjectRef();
        // Merge mode orders by group_key first, so streams sharing a key arrive together and the
        // reader can write each group when the key changes.
        database.query("SELECT stream_id, display, search, icon, epg_id, archive_days, quality, backup, sort, group_key FROM stream ORDER BY ".concat(merge ? "group_key, sort" : "sort"), new Object[0], new StreamRowReader(merge, lastGroup, rows, channelId, channelInsert, streamUpdate, channelInfo));
        // The reader only writes a group when the next group begins, so the last group is written
        // here.
        ViewUtils.writeRows(rows, channelId, channelInsert, streamUpdate, channelInfo);
        channelInsert.close();
        streamUpdate.close();
        // Numbers the channels in sort order: channels with sorts 5, 2 and 9 get num 2, 1 and 3.
        Statement numUpdate = database.compileStatement2("UPDATE channel SET num = ? WHERE id = ?");
        Iterator it = database.queryList("SELECT id FROM channel ORDER BY sort", new Object[0], new Mapper(8)).iterator();
        long num = 1;
        while (it.hasNext()) {
            numUpdate.bindAll(Long.valueOf(num), Long.valueOf(((Number) it.next()).longValue()));
            numUpdate.execute();
            num++;
        }
        numUpdate.close();
        HashMap mcatIds = new HashMap();
        Statement mcatInsert = database.compileStatement2("INSERT INTO mcat(id, hkey, name, sort) VALUES (?,?,?,?)");
        Statement categoryUpdate = database.compileStatement2("UPDATE category SET mcat_id = ? WHERE id = ?");
        Iterator categories = database.queryList("SELECT id, name, sort FROM category ORDER BY sort", new Object[0], new Mapper(9)).iterator();
        Long nextMcatId = 1L;
        while (categories.hasNext()) {
            Triple categoryRow = (Triple) categories.next();
            String categoryId = (String) categoryRow.getFirst();
            String name = (String) categoryRow.getSecond();
            int sort = ((Number) categoryRow.getThird()).intValue();
            Object parser = TitleParser.INSTANCE;
            String groupKey = TitleParser.parseTitle(name).title;
            // Merged catalogs group categories by title key, otherwise each category stays on its own
            String key = merge ? groupKey : Strings.concat("c:", categoryId);
            Long mcatId = (Long) mcatIds.get(key);
            // The first category with a key takes the next id and inserts its mcat row, whose sort
            // is that category's sort. Later categories with the same key only point at that id.
            if (mcatId == null) {
                mcatId = nextMcatId;
                nextMcatId = Long.valueOf(mcatId.longValue() + 1);
                String label;
                // The merged label is the parsed display trimmed of '/', '|', '-', ' ' and '\\',
                // with any prefix added as 'prefix | label'. The unmerged label trims only '/' and
                // ' ', so '  /News/ ' becomes 'News'.
                if (merge) {
                    ParsedTitle parsed = TitleParser.parseTitle(name);
                    label = kotlin.text.StringsKt.trim(kotlin.text.StringsKt.trim((CharSequence) parsed.display).toString(), '/', '|', '-', ' ', '\\');
                    String prefix = parsed.prefix;
                    if (prefix.length() != 0) {
                        label = Strings.concat3(prefix, " | ", label);
                    }
                } else {
                    label = kotlin.text.StringsKt.trim(kotlin.text.StringsKt.trim((CharSequence) name).toString(), '/', ' ');
                }
                mcatInsert.bindAll(mcatId, groupKey, label, Integer.valueOf(sort));
                mcatInsert.execute();
                mcatIds.put(key, mcatId);
            }
            categoryUpdate.bindAll(mcatId, categoryId);
            categoryUpdate.execute();
        }
        mcatInsert.close();
        categoryUpdate.close();
        // Links each channel to each mcat reached through its streams' categories, using the
        // smallest stream_category sort for that pair. Rows that lack a channel or an mcat are
        // skipped.
        database.execute("INSERT OR IGNORE INTO mcat_channel(mcat_id, channel_id, sort)\n               SELECT c.mcat_id, s.channel_id, MIN(sc.sort)\n               FROM stream_category sc\n               JOIN category c ON c.id = sc.category_id\n               JOIN stream s ON s.stream_id = sc.stream_id\n               WHERE c.mcat_id IS NOT NULL AND s.channel_id IS NOT NULL\n               GROUP BY c.mcat_id, s.channel_id");
        // Built before the NOT EXISTS checks below, which look up mcat_channel by channel_id.
        database.execute("CREATE INDEX IF NOT EXISTS mcat_channel_ch ON mcat_channel(channel_id, mcat_id)");
        // A null count reads as 0. Unlinked channels go into one extra mcat with the next unused
        // id, which is 4 after three mcats. Its sort of 1000000 puts it after any smaller category
        // sort.
        Long queryLong = database.queryLong("SELECT COUNT(*) FROM channel ch WHERE NOT EXISTS (SELECT 1 FROM mcat_channel mc WHERE mc.channel_id = ch.id)");
        if ((queryLong != null ? queryLong.longValue() : 0L) > 0) {
            database.execute("INSERT INTO mcat(id, hkey, name, sort) VALUES (?, 'uncategorised', 'Uncategorised', 1000000)", nextMcatId);
            database.execute("INSERT INTO mcat_channel(mcat_id, channel_id, sort)\n                   SELECT ?, ch.id, ch.sort FROM channel ch\n                   WHERE NOT EXISTS (SELECT 1 FROM mcat_channel mc WHERE mc.channel_id = ch.id)", nextMcatId);
        }
        for (String statement : (List<String>) DatabaseSchema.indexes) {
            database.execute(statement);
        }
        // CatalogStore.openCatalog deletes any catalog whose schema value is not 3.
        database.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('merge', ?)", merge ? "1" : "0");
        database.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('schema', ?)", "3");
        return Unit.INSTANCE;
    }
}
