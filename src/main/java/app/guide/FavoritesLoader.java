/*
 * Builds the "My List" row from per-account watchlist entries. For each account id in order,
 * entries keyed "m:" and "s:" have their numeric ids looked up in that account's movie and series
 * repositories, hidden keys are dropped, and each entry still backed by an item becomes an
 * (addedAt, item) pair. Pairs from every account are sorted together with KeyComparator(6),
 * unwrapped to items and, when any remain, appended to rows as one card row.
 */
package app.guide;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.network.AppSettings;
import app.player.KeyComparator;
import app.storage.WatchlistEntry;
import kotlin.text.StringsKt;
import app.vod.VodItem;
import app.vod.VodRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class FavoritesLoader implements Function0 {
   /**
    * Accounts are visited in this list's order; each element is read as a Number and turned into a
    * long key.
    */
   public final ArrayList accountIds;
   /**
    * Output list: invoke appends at most one row here, and none when no entry matched.
    */
   public final ArrayList rows;
   public final HashSet markedKeys;
   /**
    * Looked up with a boxed Long account id; an account missing here counts as having no entries.
    */
   public final LinkedHashMap entriesByAccount;
   /**
    * Per account, the watchlist keys to leave out; a missing account hides nothing.
    */
   public final LinkedHashMap hiddenByAccount;

   public FavoritesLoader(ArrayList accountIds, ArrayList rows, FocusHighlight highlight, HashSet markedKeys, LinkedHashMap entriesByAccount, LinkedHashMap hiddenByAccount) {
      this.accountIds = accountIds;
      this.rows = rows;
      this.markedKeys = markedKeys;
      this.entriesByAccount = entriesByAccount;
      this.hiddenByAccount = hiddenByAccount;
   }

   @Override
   public final Object invoke() {
      ArrayList target = new ArrayList();
      ArrayList ids = this.accountIds;
      int count = ids.size();

      for(int pos = 0; pos < count; ++pos) {
         long accountId = ((Number)ids.get(pos)).longValue();
         List entries = (List)this.entriesByAccount.get(accountId);
         // result starts as the empty list and is reused: first as the series fallback, then as
         // the matched pairs, and it is what gets appended to target.
         List result = CollectionsKt.emptyList();
         if (entries == null) {
            entries = result;
         }

         if (!entries.isEmpty()) {
            // A missing movie repository gives no movie items, but series lookup and matching
            // still run.
            VodRepository movies = AppSettings.library().movies.repositoryFor(accountId);
            List movieItems;
            if (movies != null) {
               ArrayList movieEntries = new ArrayList();
               for (Object entry : (Iterable)entries) {
                  if (StringsKt.startsWith(((WatchlistEntry)entry).key, "m:", false)) {
                     movieEntries.add(entry);
                  }
               }

               ArrayList movieIds = new ArrayList();
               int size = movieEntries.size();
               int index = 0;
               while (index < size) {
                  Object entry = movieEntries.get(index);
                  index++;
                  // Keys whose rest doesn't parse as a long, such as "m:abc", are skipped; "m:42"
                  // gives 42.
                  Long id = StringsKt.toLongOrNull(StringsKt.removePrefix(((WatchlistEntry)entry).key, "m:"));
                  if (id != null) {
                     movieIds.add(id);
                  }
               }

               movieItems = movies.findByIds(movieIds);
            } else {
               movieItems = null;
            }

            if (movieItems == null) {
               movieItems = result;
            }

            VodRepository series = AppSettings.library().series.repositoryFor(accountId);
            List seriesItems;
            if (series != null) {
               ArrayList seriesEntries = new ArrayList();
               for (Object entry : (Iterable)entries) {
                  if (StringsKt.startsWith(((WatchlistEntry)entry).key, "s:", false)) {
                     seriesEntries.add(entry);
                  }
               }

               ArrayList seriesIds = new ArrayList();
               int size = seriesEntries.size();
               int index = 0;
               while (index < size) {
                  Object entry = seriesEntries.get(index);
                  index++;
                  Long id = StringsKt.toLongOrNull(StringsKt.removePrefix(((WatchlistEntry)entry).key, "s:"));
                  if (id != null) {
                     seriesIds.add(id);
                  }
               }

               seriesItems = series.findByIds(seriesIds);
            } else {
               seriesItems = null;
            }

            // With no series repository, result stays empty and stands in as the series list.
            if (seriesItems != null) {
               result = seriesItems;
            }

            List items = CollectionsKt.plus((Collection)movieItems, (Iterable)result);
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(items, 10));
            if (capacity < 16) {
               capacity = 16;
            }

            LinkedHashMap byKey = new LinkedHashMap(capacity);
            int itemCount = items.size();
            int itemPos = 0;
            while (itemPos < itemCount) {
               Object item = items.get(itemPos);
               itemPos++;
               // An entry finds its item only when the entry key equals the item's listKey; when
               // two items share a listKey the later one, series after movies, replaces the
               // earlier.
               byKey.put(((VodItem)item).listKey(), item);
            }

            ArrayList visible = new ArrayList();
            for (Object entry : (Iterable)entries) {
               WatchlistEntry watchlistEntry = (WatchlistEntry)entry;
               // The hidden set is fetched again for every entry; a null set is treated as empty.
               Set hidden = (Set)this.hiddenByAccount.get(accountId);
               if (hidden == null) {
                  hidden = SetsKt.emptySet();
               }

               if (!hidden.contains(watchlistEntry.key)) {
                  visible.add(entry);
               }
            }

            ArrayList matched = new ArrayList();
            result = matched;
            int visibleCount = visible.size();
            int visiblePos = 0;
            while (visiblePos < visibleCount) {
               Object entry = visible.get(visiblePos);
               visiblePos++;
               WatchlistEntry watchlistEntry = (WatchlistEntry)entry;
               VodItem item = (VodItem)byKey.get(watchlistEntry.key);
               Pair pair;
               if (item != null) {
                  Long addedAt = watchlistEntry.addedAt;
                  pair = new Pair(addedAt, item);
               } else {
                  pair = null;
               }

               // Entries with no matching item are dropped, so stale watchlist keys add nothing.
               if (pair != null) {
                  matched.add(pair);
               }
            }
         }

         // For an account with no entries result is still the empty list, so nothing is added.
         CollectionsKt.toCollection(result, target);
      }

      // Sorting runs over all accounts' pairs at once, so the final order can interleave accounts.
      Iterable sorted = (Iterable)CollectionsKt.sortedWith(target, new KeyComparator(6));
      ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
      for (Pair pair : (Iterable<Pair>)sorted) {
         items.add((VodItem)pair.getSecond());
      }

      if (!items.isEmpty()) {
         ChannelInfo row = new ChannelInfo("list", "My List", false, FocusHighlight.toCards(items, this.markedKeys));
         this.rows.add(row);
      }

      return Unit.INSTANCE;
   }
}
