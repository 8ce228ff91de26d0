/*
 * Runs one of three bodies chosen by kind, and each body casts the same four untyped fields to its
 * own inputs. Kind 0 stream-parses a live-stream reply from a response body and turns each valid
 * object into a LiveStream. It hands each one to a ChannelLoader of kind 1, which writes it and
 * reports progress, and returns the number accepted; ChannelLoader kind 0 runs it inside a
 * database transaction. Kind 1 sends a progress message for a CacheStore once 1000 more items have
 * arrived. Any other kind merges recent playback progress for a list of ids, drops excluded
 * entries and appends at most one "Continue watching" row to a list owned by the caller.
 */
package app.sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.catalog.CatalogWriter;
import app.guide.ChannelGroup2;
import app.guide.ResumeItem;
import app.player.KeyComparator;
import app.stream.Strings;
import app.storage.LocalStore;
import app.storage.PlaybackProgress;
import app.vod.CacheStore;
import app.xtream.CheckKindMap;
import app.xtream.LiveStream;
import app.xtream.ProviderException;
import com.squareup.moshi.JsonReader;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import app.json.ListAccess;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okio.BufferedSource;

public final class StreamTask implements Function0 {
    public final int kind;
    /**
     * Each kind reads these fields differently. Kind 0 reads a body source, a CatalogWriter, a
     * Ref.LongRef holding the last reported count, and a Client. Kind 1 reads a CacheStore, a
     * Ref.IntRef, a Function2 reporter and a label. Other kinds read an id list, a LocalStore, a
     * map of excluded keys and the output row list.
     */
    public final Object $source;
    public final Object $store;
    public final Object $reporter;
    public final Object $target;

    public StreamTask(Object obj, Object obj2, Object obj3, Object obj4, int kind) {
        this.kind = kind;
        this.$source = obj;
        this.$store = obj2;
        this.$reporter = obj3;
        this.$target = obj4;
    }

    @Override
    public final Object invoke() {
        // Any throwable, including a ProviderException or a reader error, leaves through rethrow
        // unchanged.
        try {
            Object result;
            switch (this.kind) {
                case 0: {
                    BufferedSource bodySource = (BufferedSource) this.$source;
                    CatalogWriter catalogWriter = (CatalogWriter) this.$store;
                    Ref.LongRef lastReported = (Ref.LongRef) this.$reporter;
                    Client client = (Client) this.$target;
                    // Every accepted stream goes through this kind-1 loader. It shares
                    // catalogWriter, lastReported and client with the caller, so the 1000-stream
                    // threshold counts across the whole parse.
                    ChannelLoader channelLoader = new ChannelLoader(catalogWriter, lastReported, client, 1);
                    JsonReader reader = JsonReader.of(bodySource);
                    // Lenient mode accepts input that strict JSON parsing would reject.
                    reader.setLenient(true);
                    // Only a peek: the token picks which branch consumes the top-level value.
                    JsonReader.Token token = reader.peek();
                    int count;
                    // 1: a list of streams; 2: an object, which may be the provider's error reply
                    switch (CheckKindMap.indexMap[token.ordinal()]) {
                        // Elements whose token is 3 become candidate streams. All other elements
                        // are skipped as a whole with reader.skipValue().
                        case 1: {
                            reader.beginArray();
                            // count counts only the streams passed to channelLoader, not every
                            // array element.
                            count = 0;
                            while (reader.hasNext()) {
                                if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    // Every field starts as null for each object, so a key missing
                                    // from one stream never takes its value from the previous
                                    // stream. A key that repeats within one object keeps its last
                                    // value.
                                    Long streamId = null;
                                    Long archiveDuration = null;
                                    Long archive = null;
                                    String name = null;
                                    String epgChannelId = null;
                                    String categoryId = null;
                                    String icon = null;
                                    List categoryIds = null;
                                    Integer num = null;
                                    while (reader.hasNext()) {
                                        String key = reader.nextName();
                                        if (key != null) {
                                            // Each case value is the String.hashCode of the key it
                                            // tests. The equals check guards against another key
                                            // with the same hash, and that key then falls through
                                            // to reader.skipValue().
                                            switch (key.hashCode()) {
                                                case -315624902:
                                                    if (key.equals("stream_id")) {
                                                        streamId = ListAccess.readLong(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 109446:
                                                    if (key.equals("num")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        // The long is narrowed with an int cast, so only its
                                                        // low 32 bits are kept. A missing or null value
                                                        // leaves num as null.
                                                        num = value != null ? Integer.valueOf((int) value.longValue()) : null;
                                                        continue;
                                                    }
                                                    break;
                                                case 3373707:
                                                    if (key.equals("name")) {
                                                        name = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 426562551:
                                                    if (key.equals("category_ids")) {
                                                        categoryIds = ListAccess.readStringList(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 778059918:
                                                    if (key.equals("tv_archive_duration")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        // A null duration becomes 0 instead of staying null.
                                                        // A missing key leaves it null, and the archive-day
                                                        // step below treats null as 0 too.
                                                        archiveDuration = Long.valueOf(value != null ? value.longValue() : 0L);
                                                        continue;
                                                    }
                                                    break;
                                                case 1537780732:
                                                    if (key.equals("category_id")) {
                                                        categoryId = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1544910042:
                                                    if (key.equals("epg_channel_id")) {
                                                        epgChannelId = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1627149784:
                                                    if (key.equals("stream_icon")) {
                                                        icon = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1758131205:
                                                    if (key.equals("tv_archive")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        archive = Long.valueOf(value != null ? value.longValue() : 0L);
                                                        continue;
                                                    }
                                                    break;
                                            }
                                        }
                                        // Reached for unknown keys, null keys and hash matches
                                        // whose equals check failed. Skipping the value keeps the
                                        // reader lined up on the next name.
                                        reader.skipValue();
                                    }
                                    reader.endObject();
                                    String trimmedName = name != null ? StringsKt.trim((CharSequence) name).toString() : null;
                                    // Any other object is dropped without being counted. For
                                    // example, stream_id 0, a missing id, or a name of only spaces
                                    // produces no LiveStream.
                                    if (streamId != null && streamId.longValue() > 0 && trimmedName != null && trimmedName.length() != 0) {
                                        // LinkedHashSet keeps first-seen order and drops
                                        // duplicates, with category_id added before category_ids.
                                        // For example, category_id " 5 " with category_ids ["5",
                                        // "7", ""] gives ["5", "7"].
                                        Set<String> categories = new LinkedHashSet<>();
                                        if (categoryId != null) {
                                            String trimmed = StringsKt.trim((CharSequence) categoryId).toString();
                                            if (trimmed != null) {
                                                if (trimmed.length() <= 0) {
                                                    trimmed = null;
                                                }
                                                if (trimmed != null) {
                                                    categories.add(trimmed);
                                                }
                                            }
                                        }
                                        if (categoryIds != null) {
                                            Iterator iterator = categoryIds.iterator();
                                            while (iterator.hasNext()) {
                                                String trimmed = StringsKt.trim((CharSequence) (String) iterator.next()).toString();
                                                if (trimmed.length() <= 0) {
                                                    trimmed = null;
                                                }
                                                if (trimmed != null) {
                                                    categories.add(trimmed);
                                                }
                                            }
                                        }
                                        long id = streamId.longValue();
                                        String iconUrl;
                                        if (icon == null || (iconUrl = StringsKt.trim((CharSequence) icon).toString()) == null || !StringsKt.startsWith(iconUrl, "http", true)) {
                                            iconUrl = null;
                                        }
                                        String epgId;
                                        // A blank epg_channel_id becomes null, so blank and
                                        // missing ids are stored alike.
                                        if (epgChannelId == null || (epgId = StringsKt.trim((CharSequence) epgChannelId).toString()) == null || epgId.length() <= 0) {
                                            epgId = null;
                                        }
                                        List categoryList = CollectionsKt.toList(categories);
                                        // Archive days are set only when tv_archive is exactly 1,
                                        // and the duration is clamped to 0..30. A duration of 45
                                        // gives 30 and -2 gives 0, while tv_archive 0 or missing
                                        // gives 0 whatever the duration.
                                        int archiveDays = archive != null && archive.longValue() == 1 ? RangesKt.coerceIn(archiveDuration != null ? (int) archiveDuration.longValue() : 0, 0, 30) : 0;
                                        LiveStream liveStream = new LiveStream(id, num, trimmedName, iconUrl, epgId, categoryList, archiveDays);
                                        // The loader adds the stream to the catalog and may send a
                                        // status. count rises only after the loader returns, so a
                                        // throw from it leaves this stream uncounted.
                                        channelLoader.invoke(liveStream);
                                        count++;
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endArray();
                            break;
                        }
                        case 2: {
                            reader.beginObject();
                            count = 0;
                            while (reader.hasNext()) {
                                // nextName consumes the key here, so the next peek looks at that
                                // key's value. Streams passed to channelLoader before a user_info
                                // key stay passed on, and the exception ends the parse.
                                if (Intrinsics.areEqual(reader.nextName(), "user_info")) {
                                    reader.skipValue();
                                    throw new ProviderException("Provider rejected the login (got an error reply instead of a list)");
                                }
                                // Under any other key, an object value is read as a stream and the
                                // key itself is ignored; any other value is skipped.
                                if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    Long archiveDuration = null;
                                    Long archive = null;
                                    String icon = null;
                                    String epgChannelId = null;
                                    List categoryIds = null;
                                    String categoryId = null;
                                    String name = null;
                                    Long streamId = null;
                                    Integer num = null;
                                    // This field loop and the checks after it repeat the array
                                    // branch, so changes to the accepted keys, defaults or
                                    // validation must be made in both.
                                    while (reader.hasNext()) {
                                        String key = reader.nextName();
                                        if (key != null) {
                                            switch (key.hashCode()) {
                                                case -315624902:
                                                    if (key.equals("stream_id")) {
                                                        streamId = ListAccess.readLong(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 109446:
                                                    if (key.equals("num")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        num = value != null ? Integer.valueOf((int) value.longValue()) : null;
                                                        continue;
                                                    }
                                                    break;
                                                case 3373707:
                                                    if (key.equals("name")) {
                                                        name = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 426562551:
                                                    if (key.equals("category_ids")) {
                                                        categoryIds = ListAccess.readStringList(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 778059918:
                                                    if (key.equals("tv_archive_duration")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        archiveDuration = Long.valueOf(value != null ? value.longValue() : 0L);
                                                        continue;
                                                    }
                                                    break;
                                                case 1537780732:
                                                    if (key.equals("category_id")) {
                                                        categoryId = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1544910042:
                                                    if (key.equals("epg_channel_id")) {
                                                        epgChannelId = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1627149784:
                                                    if (key.equals("stream_icon")) {
                                                        icon = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                    break;
                                                case 1758131205:
                                                    if (key.equals("tv_archive")) {
                                                        Long value = ListAccess.readLong(reader);
                                                        archive = Long.valueOf(value != null ? value.longValue() : 0L);
                                                        continue;
                                                    }
                                                    break;
                                            }
                                        }
                                        reader.skipValue();
                                    }
                                    reader.endObject();
                                    String trimmedName = name != null ? StringsKt.trim((CharSequence) name).toString() : null;
                                    // Same acceptance rule as the array branch: a positive
                                    // stream_id and a non-blank name, otherwise the object is
                                    // dropped without being counted.
                                    if (streamId != null && streamId.longValue() > 0 && trimmedName != null && trimmedName.length() != 0) {
                                        Set<String> categories = new LinkedHashSet<>();
                                        if (categoryId != null) {
                                            String trimmed = StringsKt.trim((CharSequence) categoryId).toString();
                                            if (trimmed != null) {
                                                if (trimmed.length() <= 0) {
                                                    trimmed = null;
                                                }
                                                if (trimmed != null) {
                                                    categories.add(trimmed);
                                                }
                                            }
                                        }
                                        if (categoryIds != null) {
                                            Iterator iterator = categoryIds.iterator();
                                            while (iterator.hasNext()) {
                                                String trimmed = StringsKt.trim((CharSequence) (String) iterator.next()).toString();
                                                if (trimmed.length() <= 0) {
                                                    trimmed = null;
                                                }
                                                if (trimmed != null) {
                                                    categories.add(trimmed);
                                                }
                                            }
                                        }
                                        long id = streamId.longValue();
                                        String iconUrl;
                                        if (icon == null || (iconUrl = StringsKt.trim((CharSequence) icon).toString()) == null || !StringsKt.startsWith(iconUrl, "http", true)) {
                                            iconUrl = null;
                                        }
                                        String epgId;
                                        if (epgChannelId == null || (epgId = StringsKt.trim((CharSequence) epgChannelId).toString()) == null || epgId.length() <= 0) {
                                            epgId = null;
                                        }
                                        int archiveDays = archive != null && archive.longValue() == 1 ? RangesKt.coerceIn(archiveDuration != null ? (int) archiveDuration.longValue() : 0, 0, 30) : 0;
                                        LiveStream liveStream = new LiveStream(id, num, trimmedName, iconUrl, epgId, CollectionsKt.toList(categories), archiveDays);
                                        channelLoader.invoke(liveStream);
                                        count++;
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            // The object case closes with reader.endObject(), the array case with
                            // reader.endArray().
                            reader.endObject();
                            break;
                        }
                        default:
                            // Any other top-level value is consumed whole and yields 0 streams.
                            reader.skipValue();
                            // falls through
                        case 3:
                        case 4:
                            // Cases 3 and 4 give 0 without consuming the value. The default path
                            // arrives here only after skipping it.
                            count = 0;
                            break;
                    }
                    // Boxed to an Integer, which ChannelLoader reads back through Number.intValue.
                    result = count;
                    break;
                }
                case 1: {
                    CacheStore cacheStore = (CacheStore) this.$source;
                    Ref.IntRef lastReported = (Ref.IntRef) this.$store;
                    Function2 function2 = (Function2) this.$reporter;
                    String label = (String) this.$target;
                    int itemCount = cacheStore.itemCount;
                    // Same 1000-step throttle as ChannelLoader, but with an int counter. With
                    // lastReported at 0, an itemCount of 999 sends nothing. 1000 sends and stores
                    // 1000, 1999 sends nothing, and 2000 sends again.
                    if (itemCount - lastReported.element >= 1000) {
                        lastReported.element = itemCount;
                        // The reporter gets a title built from "Loading " and label, plus the
                        // count in default-locale grouping. For example, the count shows as
                        // "3,000" in an English locale.
                        function2.invoke(Strings.concat("Loading ", label), String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(cacheStore.itemCount)}, 1)));
                    }
                    result = Unit.INSTANCE;
                    break;
                }
                default: {
                    ArrayList ids = (ArrayList) this.$source;
                    LocalStore localStore = (LocalStore) this.$store;
                    LinkedHashMap excludedKeys = (LinkedHashMap) this.$reporter;
                    ArrayList rows = (ArrayList) this.$target;
                    // Gathers the visible entries from every id, in the order of ids, before any
                    // sorting.
                    ArrayList progressList = new ArrayList();
                    for (Object item : ids) {
                        long id = ((Number) item).longValue();
                        Iterable recentProgress = (Iterable) localStore.recentProgress(id);
                        ArrayList visible = new ArrayList();
                        for (Object entry : recentProgress) {
                            PlaybackProgress playbackProgress = (PlaybackProgress) entry;
                            // An id with no entry in the map gets an empty set, which keeps all of
                            // that id's entries.
                            Set set = (Set) excludedKeys.get(Long.valueOf(id));
                            if (set == null) {
                                set = SetsKt.emptySet();
                            }
                            // Skip entries excluded by their own key or by their series ("s:<id>").
                            if (!set.isEmpty()) {
                                if (set.contains(playbackProgress.key)) {
                                    continue;
                                }
                                Long seriesId = playbackProgress.seriesId;
                                // For example, a set holding "s:42" hides every entry whose
                                // seriesId is 42, whatever that entry's own key is.
                                if (seriesId != null && set.contains("s:" + seriesId)) {
                                    continue;
                                }
                            }
                            visible.add(entry);
                        }
                        CollectionsKt.addAll(progressList, visible);
                    }
                    // Sorts the merged list with KeyComparator(5) and keeps the first 20, so at
                    // most 20 resume items appear however many ids contribute.
                    Iterable firstEntries = (Iterable) CollectionsKt.take((Iterable) CollectionsKt.sortedWith(progressList, new KeyComparator(5)), 20);
                    // collectionSizeOrDefault takes the size from firstEntries when it is a
                    // Collection and falls back to 10 otherwise.
                    ArrayList resumeItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(firstEntries, 10));
                    for (Object entry : firstEntries) {
                        resumeItems.add(new ResumeItem((PlaybackProgress) entry));
                    }
                    // An empty result becomes null so that no empty row is added.
                    if (resumeItems.isEmpty()) {
                        resumeItems = null;
                    }
                    if (resumeItems != null) {
                        // The row is appended to the caller's rows list, which is this branch's
                        // only output; the task itself returns Unit.
                        rows.add(new ChannelGroup2("cw", "Continue watching", false, resumeItems));
                    }
                    result = Unit.INSTANCE;
                    break;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // method never returns; its RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
