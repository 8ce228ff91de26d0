/*
 * Runs as a coroutine body that saves one episode's watch state for an account and then reloads
 * the series' progress into a detail panel. An option id of "unwatched" deletes the stored
 * progress row for the episode key. Any other option writes a row whose position equals the
 * duration, with title, image, series id, season and episode number. After either write, it
 * rebuilds the key list for every episode of the panel's series and replaces the panel's
 * `progress` with what the local store returns for those keys.
 */
package app.guide;

import app.network.AppSettings;
import app.storage.LocalStore;
import app.vod.Episode;
import app.vod.SeriesInfo;
import app.vod.VodItem;
import app.xtream.Account;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Collection;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ProgressSaver extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MenuOption item;
   public final Account playlist;
   public final String key;
   public final Episode meta;
   public final VodItem channel;
   public final DetailPanel session;

   public ProgressSaver(Continuation completion, String key, Episode meta, VodItem channel, Account playlist, DetailPanel session, MenuOption item){
      super(2, completion);
      this.item = item;
      this.playlist = playlist;
      this.key = key;
      this.meta = meta;
      this.channel = channel;
      this.session = session;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Each run gets a fresh instance carrying the same captured key, episode, series item,
      // account, panel and option.
      return new ProgressSaver(completion, key, this.meta, channel, playlist, session, item);
   }

   @Override
   public final Object invoke(Object var1, Object var2) {
      CoroutineScope scope = (CoroutineScope) var1;
      // Calling it builds a new instance through `create` and runs its body straight away on the
      // calling thread, then returns Unit.
      ProgressSaver saver = (ProgressSaver) this.create(scope, (Continuation) var2);
      Unit unit = Unit.INSTANCE;
      saver.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object var1) {
      long accountId = this.playlist.id;
      // Rethrows a failure passed in as the resumed result before any store work is done.
      ResultKt.throwOnFailure(var1);
      boolean unwatched = Intrinsics.areEqual(this.item.optionId, "unwatched");
      String key = this.key;
      if (unwatched) {
         AppSettings.store().deleteProgress(accountId, key);
      } else {
         Episode meta = this.meta;
         Integer durationSec = meta.durationSec;
         // A 1500 s episode gives 1,500,000 ms, and a missing duration gives 0 ms.
         long durationMs = (durationSec != null ? durationSec.intValue() : 0) * 1000L;
         LocalStore store = AppSettings.store();
         // Both values are clamped to at least 1, so a 0 ms duration is stored as position 1 and
         // duration 1.
         long position = Math.max(durationMs, 1L);
         long duration = Math.max(durationMs, 1L);
         long updated = System.currentTimeMillis();
         VodItem channel = this.channel;
         String title = channel.name;
         // The episode's own image wins, and the series image is used only when it is null.
         String image = meta.image == null ? channel.image : meta.image;
         Intrinsics.checkNotNullParameter(key, "key");
         // Position is set to the full duration so the episode counts as watched
         store.db.execute("INSERT OR REPLACE INTO progress(account_id, key, position, duration, updated, title, image, series_id, season, episode) VALUES (?,?,?,?,?,?,?,?,?,?)",
                 new Object[]{accountId, key, position, duration, updated, title, image, channel.id, meta.season, meta.number});
      }

      LocalStore store = AppSettings.store();
      DetailPanel session = this.session;
      SeriesInfo seriesInfo = session.series;
      Collection seasons;
      Collection keys;
      // Episodes of all seasons are flattened into one list, so the reload covers the whole series
      // and not only the changed episode.
      if (seriesInfo != null && (seasons = seriesInfo.seasons.values()) != null) {
         java.util.List episodes = CollectionsKt.flatten((Iterable) seasons);
         ArrayList episodeKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(episodes, 10));
         int size = episodes.size();
         int i = 0;
         while (i < size) {
            Object episode = episodes.get(i);
            i++;
            // Keys take the form "e:" plus the episode id; for example, id 42 becomes "e:42".
            episodeKeys.add("e:" + ((Episode) episode).id);
         }
         keys = episodeKeys;
      } else {
         // With no series loaded, no keys are built.
         keys = null;
      }

      // A missing series queries with an empty collection, so the panel's progress is replaced
      // rather than left stale.
      session.progress = store.progressByKeys(accountId, keys == null ? (Collection) CollectionsKt.emptyList() : keys);

      return Unit.INSTANCE;
   }
}
