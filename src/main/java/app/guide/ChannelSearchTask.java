/*
 * Builds one search-result row for a query on SuspendLambda's coroutine plumbing: invoke makes a
 * fresh instance through create and runs invokeSuspend at once, which returns the row without
 * suspending. Kind 0 finds matching channels across the catalog's categories, scores each name and
 * keeps 30, each with the programme on air from its account's EPG. Other kinds run the activity's
 * programme search, drop repeats, score titles and keep 30. Both wrap the items in a ChannelInfo
 * inside an IndexedItem whose number comes from the first kept pair's score.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.CatalogIndex;
import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.catalog.TitleParser;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import app.epg.EpgStore;
import app.epg.Programme;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.network.Mapper;
import app.player.KeyComparator;
import app.sync.NameMatcher;
import kotlin.text.StringsKt;
import app.xtream.RankingComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Kind 0 searches channels and any other kind searches programmes. Each returns a
 * Pair holding one result row and that row's score.
 */
public final class ChannelSearchTask extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * 0 selects the channel search; create turns every other value into 1, which runs the same
    * programme branch.
    */
   public final int kind;
   public final CatalogApi host;
   public final String query;

   public ChannelSearchTask(CatalogApi host, String query, Continuation completion, int kind) {
      super(2, completion);
      this.kind = kind;
      this.host = host;
      this.query = query;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return create(completion, value);
   }

   // The completion-first form that invoke below calls.
   public final Continuation create(Continuation completion, Object value) {
      // Each call yields a new task bound to the given completion, so one instance is never
      // resumed for two callers.
      switch (this.kind) {
         case 0:
            return new ChannelSearchTask(this.host, this.query, completion, 0);
         default:
            return new ChannelSearchTask(this.host, this.query, completion, 1);
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      int kind = this.kind;
      CoroutineScope coroutineScope = (CoroutineScope)scope;
      Continuation continuation = (Continuation)completion;
      switch (kind) {
         case 0:
            // Both branches are the same; the scope is passed to create but not kept, and the call
            // returns the finished IndexedItem from invokeSuspend.
            return ((ChannelSearchTask)this.create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
         default:
            return ((ChannelSearchTask)this.create(continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      int kind = this.kind;
      List found = CollectionsKt.emptyList();
      String query = this.query;
      CatalogApi host = this.host;
      int score = 0;
      switch (kind) {
         case 0: {
            // Rethrows if the coroutine was resumed with a failure, before any search work.
            ResultKt.throwOnFailure(result);
            // Epoch seconds; each programme's start is compared with this value below.
            long now = System.currentTimeMillis() / 1000L;
            MainActivity activity = host.activity;
            Intrinsics.checkNotNullParameter(query, "q");
            CatalogIndex catalog = activity.catalog;
            // With no catalog, found stays the empty list, so the row has no items and its score
            // falls back to 0.
            if (catalog != null) {
               ArrayList categories = catalog.categories;
               List channels;
               // A single category's result is used as it is, with no re-ranking and no 200 cap.
               if (categories.size() == 1) {
                  channels = ((ChannelDao)((Pair)categories.get(0)).getSecond()).searchChannels(query);
               } else {
                  ArrayList merged = new ArrayList();
                  int count = categories.size();
                  int pos = 0;
                  while (pos < count) {
                     Object category = categories.get(pos);
                     pos++;
                     CollectionsKt.addAll(merged, (Iterable)((ChannelDao)((Pair)category).getSecond()).searchChannels(query));
                  }

                  // Merged results get one ordering across categories: compareBy uses the
                  // NameMatcher built from firstWord, then Mapper(11) for ties, over IndexedValue
                  // wrappers that keep each channel's merged position. substringBefore returns the
                  // whole text when there is no space, so "news 24" gives "news" and "news" stays
                  // "news".
                  String normalized = StringsKt.trim((CharSequence) TitleParser.normalizeTitle(query)).toString();
                  String firstWord = StringsKt.substringBefore(normalized, ' ', normalized);
                  Iterable ranked = (Iterable)CollectionsKt.sortedWith(CollectionsKt.withIndex(merged),
                        ComparisonsKt.compareBy(new NameMatcher(1, firstWord), new Mapper(11)));
                  ArrayList rankedChannels = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
                  for (IndexedValue indexed : (Iterable<IndexedValue>)ranked) {
                     rankedChannels.add((ChannelRecord)indexed.getValue());
                  }

                  // The cap applies before hidden channels are removed, so fewer than 200 can
                  // remain.
                  channels = CollectionsKt.take(rankedChannels, 200);
               }

               ArrayList visible = new ArrayList();
               found = visible;
               for (Object channel : (Iterable)channels) {
                  if (!activity.isHidden((ChannelRecord)channel)) {
                     visible.add(channel);
                  }
               }
            }

            Iterable channelList = (Iterable)found;
            ArrayList scored = new ArrayList(CollectionsKt.collectionSizeOrDefault(channelList, 10));
            for (ChannelRecord channel : (Iterable<ChannelRecord>)channelList) {
               // Each channel becomes a (channel, score) pair, scored by name against the raw
               // query, not the normalized one.
               Integer channelScore = CatalogApi.matchScore(channel.name, query);
               scored.add(new Pair(channel, channelScore));
            }

            // Sorted with KeyComparator(12) and cut to 30; the pair first in this order also sets
            // the row's score on return, or 0 when nothing matched.
            List best = CollectionsKt.take((Iterable)CollectionsKt.sortedWith(scored, new KeyComparator(12)), 30);
            Iterable bestList = (Iterable)best;
            ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(bestList, 10));
            for (Pair pair : (Iterable<Pair>)bestList) {
               ChannelRecord channel = (ChannelRecord)pair.getFirst();
               // A channel with no EPG store, no matching EPG id or no started programme still
               // gets an item, with a null programme.
               EpgStore epg = MainActivity.epgFor(channel.acc);
               Programme current = null;
               if (epg != null) {
                  Number epgChannel = epg.findChannelId(channel.epgId, channel.name);
                  if (epgChannel != null) {
                     // The loop keeps the first programme in list order whose start is at or
                     // before now; if every one starts later, current stays null.
                     ArrayList upcoming = epg.findUpcoming(epgChannel.intValue(), now);
                     int count = upcoming.size();
                     int pos = 0;
                     // first programme that has already started
                     while (pos < count) {
                        Object programme = upcoming.get(pos);
                        pos++;
                        if (((Programme)programme).start <= now) {
                           current = (Programme)programme;
                           break;
                        }
                     }
                  }
               }

               items.add(new LiveItem(channel, current));
            }

            Pair top;
            return new IndexedItem(new ChannelInfo("channels", "Channels", true, items),
                  (top = (Pair)CollectionsKt.firstOrNull(best)) != null ? ((Number)top.getSecond()).intValue() : score);
         }
         default: {
            ResultKt.throwOnFailure(result);
            try {
               // Any exception from the programme search is swallowed and found stays empty, so a
               // failing search gives an empty row instead of an error.
               found = host.activity.searchProgrammes(query);
            } catch (Exception e) {
            }

            HashSet seen = new HashSet();
            ArrayList unique = new ArrayList();
            for (Object entry : (Iterable)found) {
               Pair pair = (Pair)entry;
               ChannelRecord channel = (ChannelRecord)pair.getFirst();
               Programme programme = (Programme)pair.getSecond();
               // A repeat is the same channel key with the same lowercased title; HashSet.add
               // returns false for it, so only the first occurrence stays. For example "News" and
               // "NEWS" on one channel both give "<channel key>|news". Locale.ROOT keeps the
               // lowercasing independent of the device language.
               String key = channel.favoriteKey();
               String title = programme.title.toLowerCase(Locale.ROOT);
               Intrinsics.checkNotNullExpressionValue(title, "toLowerCase(...)");
               if (seen.add(key + "|" + title)) {
                  unique.add(entry);
               }
            }

            ArrayList scored = new ArrayList(CollectionsKt.collectionSizeOrDefault(unique, 10));
            int count = unique.size();
            int pos = 0;
            while (pos < count) {
               Object entry = unique.get(pos);
               pos++;
               Pair pair = (Pair)entry;
               // Pairs nest as ((channel, programme), score) so the comparator reads the score
               // while items keep both halves.
               Integer titleScore = CatalogApi.matchScore(((Programme)pair.getSecond()).title, query);
               scored.add(new Pair(pair, titleScore));
            }

            KeyComparator byScore = new KeyComparator(13);
            // RankingComparator(2) wraps KeyComparator(13); its order decides which 30 survive and
            // which score the row takes.
            List best = CollectionsKt.take((Iterable)CollectionsKt.sortedWith(scored, new RankingComparator(2, byScore)), 30);
            Iterable bestList = (Iterable)best;
            ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(bestList, 10));
            for (Pair pair : (Iterable<Pair>)bestList) {
               Pair entry = (Pair)pair.getFirst();
               items.add(new ShowItem((ChannelRecord)entry.getFirst(), (Programme)entry.getSecond()));
            }

            Pair top;
            // Programme rows score 5 below the first kept pair: a top score of 80 gives 75, and an
            // empty result gives 0 - 5 = -5.
            return new IndexedItem(new ChannelInfo("progs", "Programmes on TV", true, items),
                  ((top = (Pair)CollectionsKt.firstOrNull(best)) != null ? ((Number)top.getSecond()).intValue() : score) - 5);
         }
      }
   }
}
