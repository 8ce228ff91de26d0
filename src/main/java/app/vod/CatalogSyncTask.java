/*
 * Parses one streamed catalog reply, for series or for movies, and writes each valid entry to the
 * cache through an ItemWriter, returning how many were written. invoke() uses the movie parser
 * when kind is MOVIE and the series parser for every other kind. Each parser reads the reply
 * either as an object whose member values are entries or as an array of entries, and skips any
 * other shape. Each accepted entry becomes a SeriesEntry or MovieEntry that ItemWriter stores
 * using the CacheStore's shared statements and counters. Any throwable from reading or writing
 * leaves invoke() unchanged via sneakyThrow.
 */
package app.vod;

import app.sync.StreamTask;
import app.xtream.LoginException;
import com.squareup.moshi.JsonReader;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.json.ListAccess;
import okio.BufferedSource;

import java.util.List;

public final class CatalogSyncTask implements Function0 {
    /**
     * Only MOVIE selects the movie parser; every other value is parsed as series.
     */
    public final VodKind kind;
    /**
     * Consumed as it is parsed, so one task handles one reply.
     */
    public final BufferedSource source;
    public final CacheStore store;
    /**
     * logger, progress and tag are only handed to the StreamTask that ItemWriter invokes after
     * each written entry; this class never reads them itself.
     */
    public final kotlin.jvm.internal.Ref.IntRef logger;
    public final kotlin.jvm.functions.Function2 progress;
    public final String tag;

    public CatalogSyncTask(VodKind vodKind, BufferedSource jsonSource, CacheStore cacheStore, kotlin.jvm.internal.Ref.IntRef logger, kotlin.jvm.functions.Function2 progress, String tag) {
        this.kind = vodKind;
        this.source = jsonSource;
        this.store = cacheStore;
        this.logger = logger;
        this.progress = progress;
        this.tag = tag;
    }

    /**
     * Returns the number of written entries, boxed as an Integer. Objects that fail validation are
     * consumed from the stream but are neither written nor counted.
     */
    @Override
    public final Object invoke() {
        int count;
        // The catch at the end rethrows every Throwable as it is, so an IOException from the
        // reader or a LoginException reaches the caller without wrapping.
        try {
            // Built once per call and shared by every write in this reply.
            StreamTask streamTask = new StreamTask(this.store, this.logger, this.progress, this.tag, 1);
            CacheStore cacheStore = this.store;
            if (this.kind != VodKind.MOVIE) {
                kotlin.text.Regex yearPattern = EpisodeParser.yearPattern;
                // Mode 1 makes ItemWriter cast each argument to SeriesEntry, so this writer must
                // only receive series entries.
                ItemWriter itemWriter = new ItemWriter(cacheStore, streamTask, 1);
                // Fails before any reading if source is null.
                Intrinsics.checkNotNullParameter(this.source, "source");
                JsonReader reader = JsonReader.of(this.source);
                reader.setLenient(true);
                JsonReader.Token token = reader.peek();
                // Case 1 reads the reply as an object whose member values are entries, and case 2
                // as an array of entries. Any other token is skipped whole and 0 is returned; for
                // example, a bare string or a null reply writes nothing.
                switch (SwitchMap.map[token.ordinal()]) {
                    case 1:
                        reader.beginObject();
                        count = 0;
                        while (reader.hasNext()) {
                            // A user_info member marks the reply as a login response rather than a
                            // catalog, so parsing stops with LoginException. Other member names
                            // are not used; only their values are parsed.
                            if (Intrinsics.areEqual(reader.nextName(), "user_info")) {
                                reader.skipValue();
                                throw new LoginException("Provider rejected the login");
                            }
                            // token 3 opens an object
                            if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
                                // Non-object values, such as a number or null under some member,
                                // are skipped without being counted.
                                reader.skipValue();
                            } else {
                                reader.beginObject();
                                // Per-entry defaults: last_modified and rating stay 0 when absent,
                                // and every other field stays null until its key appears.
                                long lastModified = 0L;
                                double rating = 0.0;
                                String categoryId = null;
                                String backdrop = null;
                                String cover = null;
                                Long seriesId = null;
                                String plot = null;
                                String genre = null;
                                Integer year = null;
                                String rawName = null;
                                List categoryIds = null;
                                // A repeated key overwrites the earlier value, except that year
                                // and rating keep their earlier value when the new text fails to
                                // parse.
                                while (reader.hasNext()) {
                                    String key = reader.nextName();
                                    if (key != null) {
                                        switch (key) {
                                            // All three date keys feed a single year. The first
                                            // four characters are parsed as an integer, so
                                            // "2019-05-01" gives 2019, while "May 2019" fails and
                                            // leaves any earlier year in place.
                                            case "release_date":
                                            case "year":
                                            case "releaseDate": {
                                                String value = ListAccess.readString(reader);
                                                Integer parsed = value != null ? kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(value, 4)) : null;
                                                if (parsed != null) {
                                                    year = parsed;
                                                }
                                                continue;
                                            }
                                            // The value is read as text and parsed as a double.
                                            // Text such as "N/A" does not parse and keeps the
                                            // previous value, which is 0.0 by default.
                                            case "rating": {
                                                String value = ListAccess.readString(reader);
                                                if (value != null) {
                                                    Double parsed = kotlin.text.StringsKt.toDoubleOrNull(value);
                                                    if (parsed != null) {
                                                        rating = parsed;
                                                    }
                                                }
                                                continue;
                                            }
                                            case "backdrop_path":
                                                backdrop = EpisodeParser.readFirstNonBlank(reader);
                                                continue;
                                            case "series_id":
                                                seriesId = ListAccess.readLong(reader);
                                                continue;
                                            case "last_modified": {
                                                // When readLong yields null the value is reset to 0,
                                                // even after an earlier valid last_modified.
                                                Long value = ListAccess.readLong(reader);
                                                lastModified = value != null ? value : 0L;
                                                continue;
                                            }
                                            case "name":
                                                rawName = ListAccess.readString(reader);
                                                continue;
                                            case "plot":
                                                plot = ListAccess.readString(reader);
                                                continue;
                                            case "cover":
                                                cover = ListAccess.readString(reader);
                                                continue;
                                            case "genre":
                                                genre = ListAccess.readString(reader);
                                                continue;
                                            case "category_ids":
                                                categoryIds = ListAccess.readStringList(reader);
                                                continue;
                                            case "category_id":
                                                categoryId = ListAccess.readString(reader);
                                                continue;
                                            // Unknown keys fall through to the skipValue below.
                                            // Every handled key has already consumed its value and
                                            // must continue; a new case that breaks instead would
                                            // skip the next name as if it were a value.
                                            default:
                                                break;
                                        }
                                    }
                                    // Reached for unknown or null names. Skipping the value keeps
                                    // the reader positioned on the next name.
                                    reader.skipValue();
                                }
                                reader.endObject();
                                // The name is trimmed before the check, so a name made only of
                                // spaces counts as empty and the entry is dropped.
                                String name = rawName != null ? kotlin.text.StringsKt.trim((CharSequence) rawName).toString() : null;
                                // An entry needs a positive series_id and a non-empty name. With
                                // series_id 0, a negative id or no name, the object is consumed
                                // but nothing is written or counted.
                                if (seriesId != null && seriesId > 0L && name != null && name.length() != 0) {
                                    long id = seriesId;
                                    String image = cover != null && kotlin.text.StringsKt.startsWith(cover, "http", true) ? cover : null;
                                    // Blank plot and genre become null after trimming, so the item
                                    // row gets NULL rather than empty text.
                                    String plotText = plot != null ? kotlin.text.StringsKt.trim((CharSequence) plot).toString() : null;
                                    if (plotText != null && plotText.length() == 0) {
                                        plotText = null;
                                    }
                                    String genreText = genre != null ? kotlin.text.StringsKt.trim((CharSequence) genre).toString() : null;
                                    if (genreText != null && genreText.length() == 0) {
                                        genreText = null;
                                    }
                                    // Used only when no date key gave a year; the year is then
                                    // parsed from the trimmed name.
                                    if (year == null) {
                                        year = EpisodeParser.parseYear(name);
                                    }
                                    // The same http prefix rule as the cover applies to the
                                    // backdrop.
                                    if (backdrop == null || !kotlin.text.StringsKt.startsWith(backdrop, "http", true)) {
                                        backdrop = null;
                                    }
                                    // Merges the single category_id and the category_ids list into
                                    // the categories ItemWriter links this item to.
                                    List categories = EpisodeParser.distinctNonBlank(categoryId, categoryIds);
                                    // Each write takes the next shared sort position in
                                    // CacheStore, so entries are stored in reply order.
                                    itemWriter.invoke(new SeriesEntry(id, name, image, plotText, genreText, rating, year, lastModified, backdrop, categories));
                                    count++;
                                }
                            }
                        }
                        reader.endObject();
                        break;
                    // Uses the same per-entry rules as the object form. Array elements have no
                    // names, so the user_info check does not occur in this form.
                    case 2:
                        reader.beginArray();
                        count = 0;
                        while (reader.hasNext()) {
                            if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
                                reader.skipValue();
                            } else {
                                reader.beginObject();
                                // Defaults are reset for every element, so no value carries over
                                // from the previous entry.
                                long lastModified = 0L;
                                double rating = 0.0;
                                String cover = null;
                                String backdrop = null;
                                String rawName = null;
                                String plot = null;
                                String genre = null;
                                Integer year = null;
                                Long seriesId = null;
                                String categoryId = null;
                                List categoryIds = null;
                                while (reader.hasNext()) {
                                    String key = reader.nextName();
                                    if (key != null) {
                                        switch (key) {
                                            case "release_date":
                                            case "year":
                                            case "releaseDate": {
                                                String value = ListAccess.readString(reader);
                                                Integer parsed = value != null ? kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(value, 4)) : null;
                                                if (parsed != null) {
                                                    year = parsed;
                                                }
                                                continue;
                                            }
                                            case "rating": {
                                                String value = ListAccess.readString(reader);
                                                if (value != null) {
                                                    Double parsed = kotlin.text.StringsKt.toDoubleOrNull(value);
                                                    if (parsed != null) {
                                                        rating = parsed;
                                                    }
                                                }
                                                continue;
                                            }
                                            case "backdrop_path":
                                                backdrop = EpisodeParser.readFirstNonBlank(reader);
                                                continue;
                                            case "series_id":
                                                seriesId = ListAccess.readLong(reader);
                                                continue;
                                            case "last_modified": {
                                                Long value = ListAccess.readLong(reader);
                                                lastModified = value != null ? value : 0L;
                                                continue;
                                            }
                                            case "name":
                                                rawName = ListAccess.readString(reader);
                                                continue;
                                            case "plot":
                                                plot = ListAccess.readString(reader);
                                                continue;
                                            case "cover":
                                                cover = ListAccess.readString(reader);
                                                continue;
                                            case "genre":
                                                genre = ListAccess.readString(reader);
                                                continue;
                                            case "category_ids":
                                                categoryIds = ListAccess.readStringList(reader);
                                                continue;
                                            case "category_id":
                                                categoryId = ListAccess.readString(reader);
                                                continue;
                                            default:
                                                break;
                                        }
                                    }
                                    reader.skipValue();
                                }
                                reader.endObject();
                                String name = rawName != null ? kotlin.text.StringsKt.trim((CharSequence) rawName).toString() : null;
                                if (seriesId != null && seriesId > 0L && name != null && name.length() != 0) {
                                    long id = seriesId;
                                    // The cover is filtered in place here by the same http rule,
                                    // then passed on as the image.
                                    if (cover == null || !kotlin.text.StringsKt.startsWith(cover, "http", true)) {
                                        cover = null;
                                    }
                                    String plotText = plot != null ? kotlin.text.StringsKt.trim((CharSequence) plot).toString() : null;
                                    if (plotText != null && plotText.length() == 0) {
                                        plotText = null;
                                    }
                                    String genreText = genre != null ? kotlin.text.StringsKt.trim((CharSequence) genre).toString() : null;
                                    if (genreText != null && genreText.length() == 0) {
                                        genreText = null;
                                    }
                                    if (year == null) {
                                        year = EpisodeParser.parseYear(name);
                                    }
                                    if (backdrop == null || !kotlin.text.StringsKt.startsWith(backdrop, "http", true)) {
                                        backdrop = null;
                                    }
                                    List categories = EpisodeParser.distinctNonBlank(categoryId, categoryIds);
                                    itemWriter.invoke(new SeriesEntry(id, name, cover, plotText, genreText, rating, year, lastModified, backdrop, categories));
                                    count++;
                                }
                            }
                        }
                        reader.endArray();
                        break;
                    // For any shape other than object or array, the whole value is consumed and
                    // count stays 0.
                    default:
                        reader.skipValue();
                        count = 0;
                        break;
                }
                // Returning here means the movie parser below runs only when kind is MOVIE.
                return count;
            }
            kotlin.text.Regex yearPattern = EpisodeParser.yearPattern;
            // Mode 0 makes ItemWriter cast each argument to MovieEntry.
            ItemWriter itemWriter = new ItemWriter(cacheStore, streamTask, 0);
            Intrinsics.checkNotNullParameter(this.source, "source");
            JsonReader reader = JsonReader.of(this.source);
            reader.setLenient(true);
            JsonReader.Token token = reader.peek();
            switch (SwitchMap.map[token.ordinal()]) {
                case 1:
                    reader.beginObject();
                    count = 0;
                    while (reader.hasNext()) {
                        // The object form of the movie reply applies the same login check as the
                        // series parser.
                        if (Intrinsics.areEqual(reader.nextName(), "user_info")) {
                            reader.skipValue();
                            throw new LoginException("Provider rejected the login");
                        }
                        // token 3 opens an object
                        if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                            reader.beginObject();
                            // Defaults: added 0, rating 0.0 and ext "mp4". The remaining fields
                            // stay null until their key appears.
                            long added = 0L;
                            double rating = 0.0;
                            String ext = "mp4";
                            String categoryId = null;
                            List categoryIds = null;
                            String icon = null;
                            String rawName = null;
                            Long streamId = null;
                            Integer year = null;
                            while (reader.hasNext()) {
                                String key = reader.nextName();
                                if (key != null) {
                                    switch (key) {
                                        // container_extension replaces "mp4" only with non-blank
                                        // trimmed text. For example, " mkv " gives "mkv", while "
                                        // " keeps "mp4".
                                        case "container_extension": {
                                            String value = ListAccess.readString(reader);
                                            if (value != null) {
                                                String trimmed = kotlin.text.StringsKt.trim((CharSequence) value).toString();
                                                if (trimmed.length() != 0) {
                                                    ext = trimmed;
                                                }
                                            }
                                            continue;
                                        }
                                        case "rating": {
                                            String value = ListAccess.readString(reader);
                                            if (value != null) {
                                                Double parsed = kotlin.text.StringsKt.toDoubleOrNull(value);
                                                if (parsed != null) {
                                                    rating = parsed;
                                                }
                                            }
                                            continue;
                                        }
                                        case "stream_id":
                                            streamId = ListAccess.readLong(reader);
                                            continue;
                                        case "name":
                                            rawName = ListAccess.readString(reader);
                                            continue;
                                        // Unlike the date keys of the series parser, this
                                        // assignment always overwrites year, so an unparseable
                                        // value sets it back to null. A null year is later filled
                                        // from the name.
                                        case "year": {
                                            String value = ListAccess.readString(reader);
                                            year = value != null ? kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(value, 4)) : null;
                                            continue;
                                        }
                                        // A null from readLong resets added to 0.
                                        case "added": {
                                            Long value = ListAccess.readLong(reader);
                                            added = value != null ? value : 0L;
                                            continue;
                                        }
                                        case "category_ids":
                                            categoryIds = ListAccess.readStringList(reader);
                                            continue;
                                        // For example, rating_5based "4.2" with no earlier rating
                                        // gives 8.4. The check uses the rating seen so far, so a
                                        // rating key arriving before this one wins, while one
                                        // arriving after it overwrites the doubled value.
                                        case "rating_5based": {
                                            String value = ListAccess.readString(reader);
                                            Double parsed = value != null ? kotlin.text.StringsKt.toDoubleOrNull(value) : null;
                                            // the 5-point rating only fills in a missing 10-point one
                                            if (parsed != null && rating == 0.0) {
                                                rating = parsed * 2;
                                            }
                                            continue;
                                        }
                                        case "category_id":
                                            categoryId = ListAccess.readString(reader);
                                            continue;
                                        case "stream_icon":
                                            icon = ListAccess.readString(reader);
                                            continue;
                                        default:
                                            break;
                                    }
                                }
                                reader.skipValue();
                            }
                            reader.endObject();
                            String name = rawName != null ? kotlin.text.StringsKt.trim((CharSequence) rawName).toString() : null;
                            // A movie needs a positive stream_id and a non-empty trimmed name;
                            // otherwise the object is consumed and not counted.
                            if (streamId != null && streamId > 0L && name != null && name.length() != 0) {
                                long id = streamId;
                                String image = icon != null && kotlin.text.StringsKt.startsWith(icon, "http", true) ? icon : null;
                                List categories = EpisodeParser.distinctNonBlank(categoryId, categoryIds);
                                if (year == null) {
                                    year = EpisodeParser.parseYear(name);
                                }
                                // ext is never null here, as MovieEntry requires, because it
                                // starts as "mp4" and only takes non-empty values.
                                itemWriter.invoke(new MovieEntry(id, name, image, rating, added, ext, categories, year));
                                count++;
                            }
                            // Jumps past the skipValue below, which is only for non-object member
                            // values.
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    break;
                case 2:
                    // The array form uses the same per-movie rules as the object form, without the
                    // user_info check.
                    reader.beginArray();
                    count = 0;
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                            reader.beginObject();
                            long added = 0L;
                            double rating = 0.0;
                            String ext = "mp4";
                            List categoryIds = null;
                            Long streamId = null;
                            String icon = null;
                            String categoryId = null;
                            String rawName = null;
                            Integer year = null;
                            while (reader.hasNext()) {
                                String key = reader.nextName();
                                if (key != null) {
                                    switch (key) {
                                        case "container_extension": {
                                            String value = ListAccess.readString(reader);
                                            if (value != null) {
                                                String trimmed = kotlin.text.StringsKt.trim((CharSequence) value).toString();
                                                if (trimmed.length() != 0) {
                                                    ext = trimmed;
                                                }
                                            }
                                            continue;
                                        }
                                        case "rating": {
                                            String value = ListAccess.readString(reader);
                                            if (value != null) {
                                                Double parsed = kotlin.text.StringsKt.toDoubleOrNull(value);
                                                if (parsed != null) {
                                                    rating = parsed;
                                                }
                                            }
                                            continue;
                                        }
                                        case "stream_id":
                                            streamId = ListAccess.readLong(reader);
                                            continue;
                                        case "name":
                                            rawName = ListAccess.readString(reader);
                                            continue;
                                        case "year": {
                                            String value = ListAccess.readString(reader);
                                            year = value != null ? kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(value, 4)) : null;
                                            continue;
                                        }
                                        case "added": {
                                            Long value = ListAccess.readLong(reader);
                                            added = value != null ? value : 0L;
                                            continue;
                                        }
                                        case "category_ids":
                                            categoryIds = ListAccess.readStringList(reader);
                                            continue;
                                        case "rating_5based": {
                                            String value = ListAccess.readString(reader);
                                            Double parsed = value != null ? kotlin.text.StringsKt.toDoubleOrNull(value) : null;
                                            // the 5-point rating only fills in a missing 10-point one
                                            if (parsed != null && rating == 0.0) {
                                                rating = parsed * 2;
                                            }
                                            continue;
                                        }
                                        case "category_id":
                                            categoryId = ListAccess.readString(reader);
                                            continue;
                                        case "stream_icon":
                                            icon = ListAccess.readString(reader);
                                            continue;
                                        default:
                                            break;
                                    }
                                }
                                reader.skipValue();
                            }
                            reader.endObject();
                            String name = rawName != null ? kotlin.text.StringsKt.trim((CharSequence) rawName).toString() : null;
                            // The same validity rule as the object form applies: stream_id above 0
                            // and a non-empty name.
                            if (streamId != null && streamId > 0L && name != null && name.length() != 0) {
                                long id = streamId;
                                String image = icon != null && kotlin.text.StringsKt.startsWith(icon, "http", true) ? icon : null;
                                List categories = EpisodeParser.distinctNonBlank(categoryId, categoryIds);
                                if (year == null) {
                                    year = EpisodeParser.parseYear(name);
                                }
                                // Each call advances the shared sort position and itemCount in
                                // CacheStore.
                                itemWriter.invoke(new MovieEntry(id, name, image, rating, added, ext, categories, year));
                                count++;
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    count = 0;
                    break;
            }
            return count;
        } catch (Throwable th) {
            // The throw keeps the compiler satisfied; sneakyThrow itself never returns normally.
            throw sneakyThrow(th);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged, with
        // its own type and stack trace.
        throw (T) thrown;
    }
}
