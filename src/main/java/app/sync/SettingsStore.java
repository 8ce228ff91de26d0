/*
 * Keeps app settings in the private "settings" SharedPreferences file and reads or writes one
 * value per method, mostly under keys built from a prefix plus a playlist or channel id. Sets of
 * ids are stored as string sets of decimal numbers; on reading, strings that don't parse as a Long
 * are dropped. Every write uses apply(), so it returns before the change reaches disk.
 * getNonSyncEntries copies out everything except the sync bookkeeping keys. setLastChannel moves
 * the old last channel into the previous-channel key.
 */
package app.sync;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import app.stream.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SettingsStore {
   // Key prefixes of sync bookkeeping entries, left out by getNonSyncEntries()
   public static final List syncPrefixes = CollectionsKt.listOf(new String[]{"cat_sync_", "epg_sync_", "vod_sync_", "info_", "tz_"});
   /**
    * Every method reads or writes this single preferences file; nothing is cached in fields.
    */
   public final SharedPreferences prefs;
   // Restart an Idle live player on its last channel after 3 s (MainStateHandler). No settings row
   // or caller sets it, so it stays off.
   public boolean autoReplay;

   public SettingsStore(Context context) {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences settings = context.getSharedPreferences("settings", 0);
      Intrinsics.checkNotNullExpressionValue(settings, "getSharedPreferences(...)");
      this.prefs = settings;
   }

   /**
    * False until markDone writes true under the same key, e.g. playlistId "p1" reads "done_p1".
    */
   public final boolean isDone(String playlistId) {
      return this.prefs.getBoolean("done_".concat(playlistId), false);
   }

   /**
    * Iterates in getAll's order and skips a key when it starts with any prefix, case-sensitively.
    * For example "info_42" from setChannelInfo and "vod_sync_movie_3" from getVodSyncTime are left
    * out, while "night_mode" is kept.
    */
   public final LinkedHashMap getNonSyncEntries() {
      Map all = this.prefs.getAll();
      Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
      LinkedHashMap result = new LinkedHashMap();

      entries:
      for(Map.Entry entry : (Set<Map.Entry>)all.entrySet()) {
         String key = (String)entry.getKey();
         Iterable prefixes = syncPrefixes;
         // With an empty prefix list the loop is skipped and every entry is kept.
         if (!(prefixes instanceof Collection) || !((Collection)prefixes).isEmpty()) {
            Iterator iterator = prefixes.iterator();

            while(iterator.hasNext()) {
               String prefix = (String)iterator.next();
               if (StringsKt.startsWith(key, prefix, false)) {
                  // The labelled continue skips the put below as soon as one prefix matches.
                  continue entries;
               }
            }
         }

         result.put(entry.getKey(), entry.getValue());
      }

      return result;
   }

   /**
    * Reads "folded_" plus the id, defaulting to an empty set. For example {"12","x"} gives {12L}.
    */
   public final Set getFoldedIds(String playlistId) {
      Iterable stored = this.prefs.getStringSet("folded_".concat(playlistId), (Set)SetsKt.emptySet());
      Intrinsics.checkNotNull(stored);
      Collection ids = new ArrayList();
      Iterator iterator = stored.iterator();

      while(true) {
         while(true) {
            if (!iterator.hasNext()) {
               return CollectionsKt.toSet((Iterable)ids);
            }

            String value = (String)iterator.next();
            Intrinsics.checkNotNull(value);
            Long id = StringsKt.toLongOrNull(value);
            if (id != null) {
               ids.add(id);
            }
         }
      }
   }

   public final String getExtraGuide() {
      String value = this.prefs.getString("extra_guide", "");
      // Turns a stored null into an empty string, so callers never see null.
      if (value == null) {
         value = "";
      }

      return value;
   }

   /**
    * Shares the night_mode flag; it has no key of its own.
    */
   public final boolean nightAudio() {
      return isNightMode();
   }

   public final boolean isNightMode() {
      return this.prefs.getBoolean("night_mode", false);
   }

   /**
    * An empty string means no PIN hash is stored.
    */
   public final String getPinHash() {
      String value = this.prefs.getString("pin_hash", "");
      if (value == null) {
         value = "";
      }

      return value;
   }

   /** The ids of the playlists switched off (getPlaylistsOff), under the name the removal uses. */
   public final Set<Long> accountIds() {
      return getPlaylistsOff();
   }

   public final void setAccountIds(Set ids) {
      // Copied into a LinkedHashSet because setPlaylistsOff takes that type.
      setPlaylistsOff(new LinkedHashSet(ids));
   }

   /**
    * Same parsing as getFoldedIds, under the single key "playlists_off".
    */
   public final Set getPlaylistsOff() {
      Iterable stored = this.prefs.getStringSet("playlists_off", (Set)SetsKt.emptySet());
      Intrinsics.checkNotNull(stored);
      Collection ids = new ArrayList();
      Iterator iterator = stored.iterator();

      while(true) {
         while(true) {
            if (!iterator.hasNext()) {
               return CollectionsKt.toSet((Iterable)ids);
            }

            String value = (String)iterator.next();
            Intrinsics.checkNotNull(value);
            Long id = StringsKt.toLongOrNull(value);
            if (id != null) {
               ids.add(id);
            }
         }
      }
   }

   /**
    * Splits the stored text on newlines and drops blank parts. For example "a\n\nb" gives
    * ["a","b"], and an absent value gives an empty list.
    */
   public final ArrayList getRecentSearches() {
      String stored = this.prefs.getString("recent_searches", "");
      char[] separators = new char[]{'\n'};
      Iterable parts = (Iterable)StringsKt.split(stored != null ? stored : "", separators, false, 0);
      ArrayList searches = new ArrayList();
      Iterator iterator = parts.iterator();

      while(iterator.hasNext()) {
         Object part = iterator.next();
         if (!StringsKt.isBlank((String)part)) {
            searches.add(part);
         }
      }

      return searches;
   }

   /**
    * A stored start_screen is returned as is. Otherwise the autoplay flag chooses the screen, and
    * "home" is the fallback.
    */
   public final String getStartScreen() {
      SharedPreferences settings = this.prefs;
      String stored = settings.getString("start_screen", (String)null);
      String screen = stored;
      if (stored == null) {
         screen = stored;
         // Without a stored start screen, autoplay switched off means the guide
         if (settings.contains("autoplay")) {
            screen = stored;
            if (!settings.getBoolean("autoplay", true)) {
               screen = "guide";
            }
         }
      }

      String result = screen;
      // Reached when start_screen is absent and autoplay is absent or true.
      if (screen == null) {
         result = "home";
      }

      return result;
   }

   /**
    * Null when no channel has been saved for this playlist.
    */
   public final String getLastChannel(long playlistId) {
      return this.prefs.getString("last_ch_" + playlistId, (String)null);
   }

   /**
    * Returns a copy of the stored set, or an empty set when the key is absent.
    */
   public final Set getLockedGroups(long playlistId) {
      String key = Strings.prefixed(playlistId, "locked_groups_");
      SharedPreferences settings = this.prefs;
      Set empty = SetsKt.emptySet();
      Set stored = settings.getStringSet(key, (Set)empty);
      return (Set)(stored != null ? CollectionsKt.toSet((Iterable)stored) : empty);
   }

   public final void markDone(String playlistId) {
      this.prefs.edit().putBoolean("done_".concat(playlistId), true).apply();
   }

   /**
    * Written only by setLastChannel, and only when the last channel changes.
    */
   public final String getPrevChannel(long playlistId) {
      return this.prefs.getString("prev_ch_" + playlistId, (String)null);
   }

   public final void setChannelInfo(long chId, String info) {
      Intrinsics.checkNotNullParameter(info, "info");
      // The "info_" key falls under a sync prefix, so getNonSyncEntries leaves it out.
      this.prefs.edit().putString("info_" + chId, info).apply();
   }

   /** The browse headers that are expanded: the same stored set as the folded playlists (getFoldedIds). */
   public final Set expandedIds(String playlistId) { return getFoldedIds(playlistId); }

   public final void setExpandedIds(String playlistId, Set ids) { setFoldedIds(playlistId, new LinkedHashSet(ids)); }

   /**
    * Replaces the whole stored set, with each id written as a decimal string. For example {5L, 7L}
    * is stored as {"5","7"}.
    */
   public final void setFoldedIds(String playlistId, LinkedHashSet ids) {
      SharedPreferences.Editor editor = this.prefs.edit();
      String key = "folded_".concat(playlistId);
      Iterable source = (Iterable)ids;
      Collection values = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
      Iterator iterator = source.iterator();

      while(iterator.hasNext()) {
         Number id = (Number)iterator.next();
         values.add(String.valueOf(id.longValue()));
      }

      editor.putStringSet(key, CollectionsKt.toSet((Iterable)((List)values))).apply();
   }

   /** A channel that started playing: it becomes the playlist's last channel. */
   public final void recordSuccess(long playlistId, String favKey) {
      setLastChannel(playlistId, favKey);
   }

   public final void setLastChannel(long playlistId, String favKey) {
      Intrinsics.checkNotNullParameter(favKey, "favKey");
      // Read before editing so the old value can be moved into prev_ch_.
      String previous = this.getLastChannel(playlistId);
      SharedPreferences.Editor editor = this.prefs.edit();
      // For example, with last "a" and new "b", prev becomes "a". Saving "a" again leaves prev
      // alone, so it still points to an earlier, different channel.
      if (previous != null && !previous.equals(favKey)) {
         editor.putString("prev_ch_" + playlistId, previous);
      }

      // Both puts share one editor, so they are applied together.
      editor.putString("last_ch_" + playlistId, favKey).apply();
   }

   /**
    * Overwrites the full switched-off set rather than adding to it.
    */
   public final void setPlaylistsOff(LinkedHashSet ids) {
      SharedPreferences.Editor editor = this.prefs.edit();
      Iterable source = (Iterable)ids;
      Collection values = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
      Iterator iterator = source.iterator();

      while(iterator.hasNext()) {
         Number id = (Number)iterator.next();
         values.add(String.valueOf(id.longValue()));
      }

      editor.putStringSet("playlists_off", CollectionsKt.toSet((Iterable)((List)values))).apply();
   }

   // Keeps at most 8 searches, stored one per line
   public final void setRecentSearches(List list) {
      // take keeps the first 8 in list order. With limit -1 the "..." truncation is never used. An
      // entry that contains a newline comes back from getRecentSearches as separate entries.
      this.prefs.edit().putString("recent_searches", CollectionsKt.joinToString((Iterable)CollectionsKt.take((Iterable)list, 8), "\n", "", "", -1, "...", null)).apply();
   }

   public final void setSubs(boolean on) {
      this.prefs.edit().putBoolean("subs", on).apply();
   }

   public final void setSubtitlesEnabled(boolean on) {
      // Stored under the same "subs" key as setSubs.
      setSubs(on);
   }

   public final long getVodSyncTime(long playlistId, String type) {
      // For example type "movie" and id 3 give "vod_sync_movie_3"; the result is 0 when never
      // stored.
      return this.prefs.getLong("vod_sync_" + type + "_" + playlistId, 0L);
   }
}
