/*
 * Reads channels and category ids for one playlist from the database, turning each result row into
 * a ChannelRecord through mapChannel. Listing and counting share a filter: getCategoryIds first
 * resolves hidden category keys to category ids, and those ids are written into the SQL so that
 * only channels linked to some other category remain. Lookups by favourite key run singly or in
 * chunks, and search builds a LIKE query from up to five tokens. Every row query hands the
 * database a RowFunction bound to this DAO whose kind selects mapChannel, so each SELECT must list
 * its columns in the order mapChannel reads them.
 */
package app.catalog;

import app.network.Mapper;
import app.storage.CursorReader;
import app.storage.Database;
import app.stream.Strings;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class ChannelDao {

    /**
     * Builds a record from ten columns in the order every SELECT here lists them: id, fav_key,
     * num, name, icon, epg_id, archive_days, quality, variants, search. Text columns 1, 3 and 9
     * come back as empty strings when null, while icon and epg_id stay nullable. The owning DAO
     * supplies the playlist id, which is both packed into the id and stored on the record.
     */
    public static final ChannelRecord mapChannel(final ChannelDao owner, final CursorReader row) {
      long rawId = row.cursor.getLong(0);
      long playlistId = owner.playlistId;
      long id;
      // A non-zero playlist id goes into the high 32 bits of the id.
      if (playlistId != 0L) {
          // Example: raw id 7 in playlist 3 gives 3 << 32 | 7 = 12884901895, so equal raw ids from
          // different playlists get different ids.
          id = rawId | playlistId << 32;
      } else {
          id = rawId;
      }
      String favKey = row.getStringOrEmpty(1);
      int num = row.getInt(2);
      String name = row.getStringOrEmpty(3);
      String icon = row.getStringOrNull(4);
      String epgId = row.getStringOrNull(5);
      int archiveDays = row.getInt(6);
      int quality = row.getInt(7);
      int variants = row.getInt(8);
      String search = row.getStringOrEmpty(9);
        return new ChannelRecord(id, favKey, num, name, icon, epgId, archiveDays, quality, variants, search, owner.playlistId);
  }

    /**
     * Shared by every query method in this class.
     */
    public final Database database;
    /**
     * Packed into each mapped id and stored on every record this DAO maps.
     */
    public final long playlistId;

    public ChannelDao(final long playlistId, final Database database){
    this.database = database;
    this.playlistId = playlistId;
  }

    // Escapes the LIKE wildcards and the escape character itself.
    public static String escapeLike(String value) {
        // The backslash must be doubled first; if this ran later, it would also double the
        // backslashes just added before % and _. Example: 50%_a\b becomes 50\%\_a\\b, which
        // matches the ESCAPE '\' clause in searchChannels.
        value = StringsKt.replace(value, "\\", "\\\\", false);
        value = StringsKt.replace(value, "%", "\\%", false);
        value = StringsKt.replace(value, "_", "\\_", false);
        return value;
  }

  /**
   * Lists channels in c.sort order, leaving out those whose category links all point at hidden
   * categories. The plain full list is returned both when no keys are hidden and when the hidden
   * keys match no category.
   */
  public final ArrayList getVisibleChannels(Set<String> hiddenCategoryKeys) {
      Intrinsics.checkNotNullParameter(hiddenCategoryKeys, "hiddenCategoryKeys");
      if (hiddenCategoryKeys.isEmpty()) {
          return database.queryList("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c ORDER BY c.sort",
                  new Object[0],
                  new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 0));
      }
      List categoryIds = this.getCategoryIds(hiddenCategoryKeys);
      if (categoryIds.isEmpty()) {
          return database.queryList("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c ORDER BY c.sort",
                  new Object[0],
                  new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 1));
      }
      // Category ids are Long values from getCategoryIds, joined as number text into the NOT IN
      // list rather than bound. A channel stays if at least one of its mcat_channel links names a
      // visible category, so channels without any link are dropped here, though the two branches
      // above return them.
      return database.queryList(Strings.concat("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c WHERE EXISTS (\n                 SELECT 1 FROM mcat_channel mc WHERE mc.channel_id = c.id AND mc.mcat_id NOT IN (",
                      CollectionsKt.joinToString((Iterable) categoryIds, ",", "", "", -1, "...", null), ")\n               ) ORDER BY c.sort"),
              new Object[0],
              new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 2));
  }

  /**
   * Counts with the same filter as getVisibleChannels so that the list and the count agree. An
   * empty key set makes getCategoryIds return at once, and the whole table is counted.
   */
  public final int countChannels(Set<String> hiddenCategoryKeys) {
        Intrinsics.checkNotNullParameter(hiddenCategoryKeys, "hiddenCategoryKeys");
        List categoryIds = this.getCategoryIds(hiddenCategoryKeys);
        Long count;
        if (categoryIds.isEmpty()) {
            count = database.queryLong("SELECT COUNT(*) FROM channel");
        } else {
            count = database.queryLong(Strings.concat("SELECT COUNT(*) FROM channel c WHERE EXISTS (\n                 SELECT 1 FROM mcat_channel mc WHERE mc.channel_id = c.id AND mc.mcat_id NOT IN (",
                    CollectionsKt.joinToString((Iterable) categoryIds, ",", "", "", -1, "...", null), "))"));
        }
        // A null result from queryLong counts as zero, and the long is narrowed to int.
        return (int) (count != null ? count.longValue() : 0L);
  }

  /** The visible channels (getVisibleChannels), under the name the channel loader reads. */
  public final ArrayList channels(Set<String> hiddenCategoryKeys) { return getVisibleChannels(hiddenCategoryKeys); }

  /** The visible channel count (countChannels), under the name the channel loader reads. */
  public final int count(Set<String> hiddenCategoryKeys) { return countChannels(hiddenCategoryKeys); }

  /**
   * Returns the one channel with this favourite key, the one with the lowest sort when several
   * share it, or null when none has it.
   */
  public final ChannelRecord findChannelByFavKey(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      Object[] args = {key};
      RowFunction row = new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 3);
      return (ChannelRecord) CollectionsKt.firstOrNull(database.queryList("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c WHERE c.fav_key = ? ORDER BY c.sort LIMIT 1",
              args, row));
  }

  /**
   * Returns the same list as getChannelsByFavKeys under another name.
   */
  public final List channelsByKeys(List keys) {
      return getChannelsByFavKeys(keys);
  }

  /**
   * Looks up channels by favourite key and returns them in the order of the keys given, skipping
   * keys that have no channel. An empty list returns at once without a query.
   */
  public final List getChannelsByFavKeys(List keys) {
      Intrinsics.checkNotNullParameter(keys, "keys");
      if (keys.isEmpty()) return(CollectionsKt.emptyList());
      else {
          LinkedHashMap byKey = new LinkedHashMap();
          Iterable keyIterable = keys;
          // Keys are looked up in chunks; the result follows the order of the given keys.
          List chunks = CollectionsKt.chunked(keyIterable, 500);
          for (Object chunkObject : chunks) {
              List chunk = (List) chunkObject;
              // Each chunk of at most 500 keys becomes one IN query, and the chunk's keys also go
              // in as bind arguments in chunk order.
              String sql = Strings.concat("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c WHERE c.fav_key IN (",
                      CollectionsKt.joinToString((Iterable) chunk, ",", "", "", -1, "...", new Mapper(3)), ") ORDER BY c.sort");
              String[] chunkKeys = (String[]) ((Collection) chunk).toArray(new String[0]);
              Object[] bindArgs = Arrays.copyOf(chunkKeys, chunkKeys.length);
              List rows = database.queryList(sql, bindArgs, new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 4));

              for (Object o : rows) {
                  ChannelRecord ch = (ChannelRecord) o;
                  // Rows arrive in c.sort order, so when several channels share a key the one with
                  // the lowest sort wins. A key already matched in an earlier chunk keeps its
                  // first match.
                  if (!byKey.containsKey(ch.favKey)) {
                      byKey.put(ch.favKey, ch);
                  }
              }
          }

          List result = new ArrayList();

          // Walking the input keys rather than the map restores the caller's order, and a key
          // given twice appears twice. Example: keys [b, a, x] with no channel for x give [channel
          // b, channel a].
          for (Object key : keyIterable){
                  ChannelRecord ch = (ChannelRecord) byKey.get((String) key);
                  if (ch != null) {
                      result.add(ch);
                  }
          }
          return result;
  }}

  /**
   * Resolves hidden category keys to category ids by loading every (id, hkey) pair from mcat and
   * keeping those whose hkey is in the set; keys with no matching category are ignored. An empty
   * set returns an empty list without touching the database.
   */
  public final List getCategoryIds(Set hiddenKeys) {
     if (hiddenKeys.isEmpty()) {
        return CollectionsKt.emptyList();
    } else {
        List all = database.queryList("SELECT id, hkey FROM mcat", new Object[0], new Mapper(5));
        ArrayList hidden = new ArrayList();

        for (Object category : all) {
            if (hiddenKeys.contains(((Pair) category).getSecond())) {
                hidden.add(category);
            }
        }

        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(hidden, 10));

        for (Object category : hidden) {
            // Each id is read as a Number and boxed as a Long, which the callers join into their
            // SQL.
            ids.add(Long.valueOf(((Number) ((Pair) category).getFirst()).longValue()));
        }

        return ids;
    }
  }

    /**
     * Finds up to 200 channels that match every token of the query. Channels whose search column
     * starts with the first token rank ahead of the rest, and ties are ordered by c.sort.
     */
    public final List searchChannels(final String query) {
      Intrinsics.checkNotNullParameter(query, "query");

      String normalized = StringsKt.trim((CharSequence) TitleParser.normalizeTitle(query)).toString();

      // A query that is blank after normalization and trimming returns an empty list without
      // running a query.
      if (normalized.length() == 0) {
          return CollectionsKt.emptyList();
      } else {
          Iterable raw = (Iterable) StringsKt.split(normalized, new char[]{' '}, false, 0);
          ArrayList filtered = new ArrayList();

          // Runs of spaces leave empty pieces after the split, and dropping them keeps each token
          // a real word; only the first five tokens are then used.
          for (Object next : raw) {
              if (((String) next).length() > 0) {
                  filtered.add(next);
              }
          }

          List tokens = CollectionsKt.take(filtered, 5);

          // Each token gives one condition, and the conditions are joined with AND, so every token
          // must match.
          String where = CollectionsKt.joinToString((Iterable) tokens, " AND ", "", "", -1, "...", new Mapper(6));

          Iterable tokens2 = tokens;

          // build args: like-pattern for each token ('%tok%') + one for the first token ('tok%')

          List args = new ArrayList(CollectionsKt.collectionSizeOrDefault(tokens2, 10));

          // Each token is escaped before it is wrapped in %, so a literal % or _ typed by the user
          // matches only itself. Example: if normalization leaves "news  hd", the tokens are news
          // and hd, and the arguments become %news%, %hd%, then news% for the ordering.
          for (Object token : tokens2) {
              args.add("%" + escapeLike((String) token) + "%");
          }
          String sql = Strings.concat("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c WHERE ",
                  where, " ORDER BY (c.search LIKE ? ESCAPE '\\') DESC, c.sort LIMIT 200");

          // The prefix pattern goes last because its placeholder sits in the ORDER BY clause,
          // after the WHERE clause.
          List args2 = CollectionsKt.plus(args, escapeLike((String) tokens.get(0)).concat("%"));

          String[] values = (String[]) args2.toArray(new String[0]);

          return this.database.queryList(
                  sql,
                  Arrays.copyOf(values, values.length),
                  new RowFunction(1, this, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 6)
          );
      }
  }
}
