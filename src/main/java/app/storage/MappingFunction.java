/*
 * Implements a one-argument function whose behavior is fixed by an integer id given at
 * construction, so one class serves many small mappings. These turn database cursor rows into
 * pairs, strings, numbers and categories; produce SQL clause fragments and placeholders; resolve
 * host names; name cookies; read HTTP bodies; step through exception causes and view parents; and
 * stream movie and series JSON into MovieInfo and SeriesInfo. invoke casts its argument to the
 * type each id expects, so a caller must pair each id with the matching input type or get a
 * ClassCastException. The series parser reuses this class with ids 17 and 18 as the sort keys for
 * episodes. An instance keeps no state besides its id, so one instance can be called repeatedly.
 */
package app.storage;

import android.view.View;
import android.view.ViewParent;

import app.catalog.TitleParser;
import app.vod.SwitchMap;
import app.json.ListAccess;
import app.vod.Episode;
import app.vod.EpisodeParser;

import app.vod.MovieInfo;
import app.vod.SeriesInfo;
import app.vod.VodCategory;
import app.xtream.XtreamClient;
import app.xtream.InvalidResponseException;





import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Every id outside 0 to 28 falls to the default branch, the view-parent lookup, so an unknown id
 * does not fail on its own but then expects a View argument.
 */
public final class MappingFunction implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch taken by invoke and never changes after construction.
     */
    public final int functionId;

    public MappingFunction(int functionId) {
        this.functionId = functionId;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Every throwable from any branch, checked or not, leaves through sneakyThrow unchanged,
        // so callers see the original type, for example UnknownHostException from case 7 or an
        // IOException from the JSON reader.
        try {
            switch (this.functionId) {
                case 0:
                    CursorReader cursorReader = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader, "it");
                    // Column 0 is read as a long key and columns 1 to 8 feed StreamHealth in
                    // order; column 3 is read as a long, column 6 may be null, and column 7
                    // becomes a boolean by a non-zero test, so 0 gives false and 1 or any other
                    // value gives true.
                    return new kotlin.Pair(cursorReader.cursor.getLong(0), new StreamHealth(cursorReader.getInt(1), cursorReader.getInt(2), cursorReader.cursor.getLong(3), cursorReader.getInt(4), cursorReader.getInt(5), cursorReader.getStringOrNull(6), cursorReader.getInt(7) != 0, cursorReader.getInt(8)));
                case 1:
                    CursorReader cursorReader2 = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader2, "it");
                    // Pairs the text of column 0 with the int of column 1, boxed as an Integer.
                    return new kotlin.Pair(cursorReader2.getStringOrEmpty(0), Integer.valueOf(cursorReader2.getInt(1)));
                case 2:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    // The argument only causes a clause to be produced and its text never enters
                    // the SQL, so each clause needs one value bound to its placeholder; backslash
                    // is declared as the LIKE escape character so a caller can escape percent and
                    // underscore in that value.
                    return "title LIKE ? ESCAPE '\\'";
                case 3:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Same fixed-clause pattern with two placeholders, so each term matched this
                    // way needs its value bound twice, once for name and once for xid.
                    return "(name LIKE ? ESCAPE '\\' OR xid LIKE ? ESCAPE '\\')";
                case 4:
                    CursorReader cursorReader3 = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader3, "it");
                    String stringOrEmpty = cursorReader3.getStringOrEmpty(0);
                    String stringOrNull = cursorReader3.getStringOrNull(1);
                    // Column 1 falls back to column 0 only when it is null: a row ("abc", NULL)
                    // yields ("abc", "abc"), while ("abc", "") keeps the empty string as the
                    // second value.
                    return new kotlin.Pair(stringOrEmpty, stringOrNull == null ? cursorReader3.getStringOrEmpty(0) : stringOrNull);
                case 5:
                    CursorReader cursorReader4 = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader4, "it");
                    // Returns only the text of column 0.
                    return cursorReader4.getStringOrEmpty(0);
                case 6:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Ignores the string and returns Unit, for a caller that needs a function of a
                    // string but no result.
                    return kotlin.Unit.INSTANCE;
                case 7:
                    String str = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "it");
                    // Blocking DNS lookup, so it belongs off the Android main thread; a name that
                    // cannot be resolved throws UnknownHostException, which the catch rethrows as
                    // is.
                    InetAddress[] allByName = InetAddress.getAllByName(str);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(...)");
                    // Copies the resolved addresses into a List in the order the lookup returned
                    // them.
                    return kotlin.collections.ArraysKt.toList(allByName);
                case 8:
                    InetAddress inetAddress = (InetAddress) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inetAddress, "it");
                    String hostAddress = inetAddress.getHostAddress();
                    // A null address text is replaced by a question mark, so this branch always
                    // returns a String.
                    return hostAddress == null ? "?" : hostAddress;
                case 9:
                    okhttp3.Cookie item = (okhttp3.Cookie) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "it");
                    // Maps a cookie to its name alone, dropping its value and attributes.
                    return item.name();
                case 10:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Returns one placeholder whatever the string is; cases 12, 13 and 16 do the
                    // same, so mapping n inputs gives n bind markers.
                    return "?";
                case 11:
                    CursorReader cursorReader5 = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader5, "it");
                    String stringOrEmpty2 = cursorReader5.getStringOrEmpty(0);
                    String stringOrEmpty3 = cursorReader5.getStringOrEmpty(1);
                    // Builds a category from the int in column 2, the text of column 0, and column
                    // 1 twice: once trimmed of whitespace and then of leading and trailing slashes
                    // and spaces, so "  /Movies/Action/ " becomes "Movies/Action" with the inner
                    // slash kept, and once passed through TitleParser.normalizeTitle and trimmed.
                    return new VodCategory(cursorReader5.getInt(2), stringOrEmpty2, kotlin.text.StringsKt.trim(kotlin.text.StringsKt.trim((CharSequence) stringOrEmpty3).toString(), '/', ' '), kotlin.text.StringsKt.trim((CharSequence) TitleParser.normalizeTitle(cursorReader5.getStringOrEmpty(1))).toString());
                case 12:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    return "?";
                case 13:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    return "?";
                case 14:
                    CursorReader cursorReader6 = (CursorReader) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursorReader6, "it");
                    // Reads column 0 straight from the cursor as a boxed Long.
                    return Long.valueOf(cursorReader6.cursor.getLong(0));
                case 15:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Same fixed-clause pattern as case 2, matched against the search column of
                    // the table aliased i.
                    return "i.search LIKE ? ESCAPE '\\'";
                case 16:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "it");
                    return "?";
                case 17:
                    Episode episode = (Episode) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(episode, "it");
                    // Sort key for episodes, the number; case 18 gives the id that breaks ties,
                    // and the two are combined in the series branch below.
                    return episode.number;
                case 18:
                    Episode episode2 = (Episode) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(episode2, "it");
                    return episode2.id;
                case 19: {
                    okio.BufferedSource source = (okio.BufferedSource) obj;
                    kotlin.text.Regex regex = EpisodeParser.yearPattern;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "source");
                    // Parses a movie-info document in one forward pass; lenient mode lets the
                    // reader accept loose JSON such as unquoted names or single-quoted strings
                    // instead of failing the whole parse.
                    com.squareup.moshi.JsonReader reader = com.squareup.moshi.JsonReader.of(source);
                    reader.setLenient(true);
                    // A top-level value that is not an object is skipped and an empty MovieInfo
                    // returned, so a wrongly shaped document does not throw here, unlike the
                    // series branch.
                    if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                        reader.beginObject();
                        // Both stay null until their sections are seen; sections may come in any
                        // order and any other section is skipped.
                        MovieInfo movieInfo = null;
                        String containerExtension = null;
                        while (reader.hasNext()) {
                            String section = reader.nextName();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(section, "info")) {
                                if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    String genre = null;
                                    String director = null;
                                    String plot = null;
                                    String cast = null;
                                    String year = null;
                                    Integer duration = null;
                                    String poster = null;
                                    Double rating = null;
                                    String trailerId = null;
                                    String backdrop = null;
                                    // Each key must consume exactly one value: matched cases read
                                    // it and continue, every other path breaks out of the switch
                                    // to the skipValue below, and without that the reader would
                                    // lose its place.
                                    while (reader.hasNext()) {
                                        String key = reader.nextName();
                                        if (key != null) {
                                            // The hash switch only narrows the key, and each case
                                            // still checks equals, so a different key with a
                                            // colliding hash breaks to skipValue instead of being
                                            // read as the wrong field.
                                            switch (key.hashCode()) {
                                                case -1992012396:
                                                    if (!key.equals("duration")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        if (duration == null) {
                                                            // The duration text counts only while no duration is
                                                            // known, whereas duration_secs always overwrites, so
                                                            // duration_secs wins in either order: with 5400
                                                            // seconds first a later duration string is ignored,
                                                            // and with the string first 5400 replaces its parsed
                                                            // value.
                                                            duration = EpisodeParser.parseDuration(value);
                                                        }
                                                        continue;
                                                    }
                                                case -1965855514:
                                                    if (!key.equals("release_date")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        // Keeps the first four characters of the date, so
                                                        // "2019-05-01" gives "2019"; a shorter string is
                                                        // kept whole, an empty one is cleared after the
                                                        // loop, and release_date and releasedate share the
                                                        // field with the later one winning.
                                                        year = value != null ? kotlin.text.StringsKt.take(value, 4) : null;
                                                        continue;
                                                    }
                                                case -1724546052:
                                                    if (!key.equals("description")) {
                                                        break;
                                                    } else {
                                                        // description and plot both feed plot, and a blank
                                                        // value leaves the earlier one in place, so the last
                                                        // non-blank of the two wins, stored trimmed.
                                                        String value = ListAccess.readString(reader);
                                                        if (value != null) {
                                                            String trimmed = kotlin.text.StringsKt.trim((CharSequence) value).toString();
                                                            if (trimmed.length() != 0) {
                                                                plot = trimmed;
                                                            }
                                                        }
                                                        continue;
                                                    }
                                                case -1422944994:
                                                    if (!key.equals("actors")) {
                                                        break;
                                                    } else {
                                                        // actors and cast share one field, and a blank value
                                                        // never clears one read earlier.
                                                        String value = ListAccess.readString(reader);
                                                        if (value != null && !kotlin.text.StringsKt.isBlank(value)) {
                                                            cast = value;
                                                        }
                                                        continue;
                                                    }
                                                case -1067215565:
                                                    if (!key.equals("trailer")) {
                                                        break;
                                                    } else {
                                                        // Only a value from which extractYoutubeId gets an
                                                        // id replaces the trailer, so an unusable trailer
                                                        // entry does not erase a good youtube_trailer one,
                                                        // in either order.
                                                        String youtubeId = EpisodeParser.extractYoutubeId(ListAccess.readString(reader));
                                                        if (youtubeId != null) {
                                                            trailerId = youtubeId;
                                                        }
                                                        continue;
                                                    }
                                                case -938102371:
                                                    if (!key.equals("rating")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        // Text that is not a number, such as N/A, gives null
                                                        // and overwrites any rating read before, while "7.5"
                                                        // gives 7.5.
                                                        rating = value != null ? kotlin.text.StringsKt.toDoubleOrNull(value) : null;
                                                        continue;
                                                    }
                                                case -922846610:
                                                    if (!key.equals("backdrop_path")) {
                                                        break;
                                                    } else {
                                                        // readFirstNonBlank consumes the value itself,
                                                        // whatever its shape; the http test for the backdrop
                                                        // is applied after the loop.
                                                        backdrop = EpisodeParser.readFirstNonBlank(reader);
                                                        continue;
                                                    }
                                                case -888461428:
                                                    if (!key.equals("movie_image")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        // movie_image and cover_big both set the poster, and
                                                        // only for values starting with http in any letter
                                                        // case, so an HTTPS prefix passes while a relative
                                                        // path is ignored; the last accepted one wins.
                                                        if (value != null && kotlin.text.StringsKt.startsWith(value, "http", true)) {
                                                            poster = value;
                                                        }
                                                        continue;
                                                    }
                                                case 3046207:
                                                    if (!key.equals("cast")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        if (value != null && !kotlin.text.StringsKt.isBlank(value)) {
                                                            cast = value;
                                                        }
                                                        continue;
                                                    }
                                                case 3443937:
                                                    if (!key.equals("plot")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        if (value != null) {
                                                            String trimmed = kotlin.text.StringsKt.trim((CharSequence) value).toString();
                                                            if (trimmed.length() != 0) {
                                                                plot = trimmed;
                                                            }
                                                        }
                                                        continue;
                                                    }
                                                case 98240899:
                                                    if (!key.equals("genre")) {
                                                        break;
                                                    } else {
                                                        // Genre and director are stored as read; blank
                                                        // values become null after the loop.
                                                        genre = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                case 140613133:
                                                    if (!key.equals("duration_secs")) {
                                                        break;
                                                    } else {
                                                        Long seconds = ListAccess.readLong(reader);
                                                        // The cast from long to int keeps only the low 32
                                                        // bits, and a missing or unreadable number sets
                                                        // duration to null, clearing any value from an
                                                        // earlier duration key.
                                                        duration = seconds != null ? Integer.valueOf((int) seconds.longValue()) : null;
                                                        continue;
                                                    }
                                                case 213826613:
                                                    if (!key.equals("releasedate")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        year = value != null ? kotlin.text.StringsKt.take(value, 4) : null;
                                                        continue;
                                                    }
                                                case 246043532:
                                                    if (!key.equals("director")) {
                                                        break;
                                                    } else {
                                                        director = ListAccess.readString(reader);
                                                        continue;
                                                    }
                                                case 1121358871:
                                                    if (!key.equals("youtube_trailer")) {
                                                        break;
                                                    } else {
                                                        String youtubeId = EpisodeParser.extractYoutubeId(ListAccess.readString(reader));
                                                        if (youtubeId != null) {
                                                            trailerId = youtubeId;
                                                        }
                                                        continue;
                                                    }
                                                case 1980058744:
                                                    if (!key.equals("cover_big")) {
                                                        break;
                                                    } else {
                                                        String value = ListAccess.readString(reader);
                                                        if (value != null && kotlin.text.StringsKt.startsWith(value, "http", true)) {
                                                            poster = value;
                                                        }
                                                        continue;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        // Unknown or unnamed keys are skipped.
                                        reader.skipValue();
                                    }
                                    // Closes the info object; the fields below are derived only
                                    // once every key has been read.
                                    reader.endObject();
                                    // A blank genre or director becomes null, and the backdrop is
                                    // kept only if it starts with http in any letter case.
                                    String genreOrNull = genre != null ? kotlin.text.StringsKt.isBlank(genre) ? null : genre : null;
                                    String directorOrNull = director != null ? kotlin.text.StringsKt.isBlank(director) ? null : director : null;
                                    String backdropUrl = backdrop != null && kotlin.text.StringsKt.startsWith(backdrop, "http", true) ? backdrop : null;
                                    // An empty release date is no year, as a blank genre is no genre: the page shows the list's year, or none.
                                    if (year != null && year.isEmpty()) year = null;
                                    // ext is passed as null here and is filled from movie_data
                                    // when the document is finished.
                                    movieInfo = new MovieInfo(plot, genreOrNull, cast, directorOrNull, year, duration, backdropUrl, poster, rating, null, trailerId);
                                } else {
                                    // An info value that is not an object is skipped and also
                                    // discards any info parsed from an earlier info key.
                                    reader.skipValue();
                                    movieInfo = null;
                                }
                            } else if (kotlin.jvm.internal.Intrinsics.areEqual(section, "movie_data")) {
                                if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        // Only container_extension is taken from movie_data, and a
                                        // repeated key keeps the last value.
                                        if (kotlin.jvm.internal.Intrinsics.areEqual(reader.nextName(), "container_extension")) {
                                            containerExtension = ListAccess.readString(reader);
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // A document without a usable info section still yields a MovieInfo with
                        // default fields, so the extension can be attached to it.
                        if (movieInfo == null) {
                            movieInfo = new MovieInfo();
                        }
                        // A blank or missing extension falls back to the one already in the info.
                        String extension = containerExtension != null && !kotlin.text.StringsKt.isBlank(containerExtension) ? containerExtension : movieInfo.ext;
                        // Rebuilds the object with every field copied and only the extension
                        // replaced.
                        return new MovieInfo(movieInfo.plot, movieInfo.genre, movieInfo.cast, movieInfo.director, movieInfo.year, movieInfo.durationSec, movieInfo.backdrop, movieInfo.poster, movieInfo.rating, extension, movieInfo.trailer);
                    }
                    // Consumes the non-object value so the source is left past it.
                    reader.skipValue();
                    return new MovieInfo();
                }
                case 20: {
                    okio.BufferedSource source = (okio.BufferedSource) obj;
                    kotlin.text.Regex regex = EpisodeParser.yearPattern;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "source");
                    com.squareup.moshi.JsonReader reader = com.squareup.moshi.JsonReader.of(source);
                    reader.setLenient(true);
                    // Starts from an empty TreeMap so seasons come out in ascending key order;
                    // putting the empty array adds nothing.
                    kotlin.Pair[] noPairs = new kotlin.Pair[0];
                    TreeMap episodesBySeason = new TreeMap<>();
                    kotlin.collections.MapsKt.putAll(episodesBySeason, noPairs);
                    // Unlike the movie branch, a non-object document is an error here: it is
                    // skipped and InvalidResponseException is thrown.
                    if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                        reader.beginObject();
                        String name = null;
                        String plot = null;
                        String genre = null;
                        String cast = null;
                        String year = null;
                        String cover = null;
                        String backdrop = null;
                        Double rating = null;
                        String trailerId = null;
                        // The fields are plain locals, so sections may come in any order and a
                        // repeated key overwrites the earlier value.
                        while (reader.hasNext()) {
                            String section = reader.nextName();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(section, "info")) {
                                if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String key = reader.nextName();
                                        if (key != null) {
                                            // Keys not listed break to the skipValue below, so
                                            // every key consumes exactly one value.
                                            switch (key) {
                                                case "release_date": {
                                                    String value = ListAccess.readString(reader);
                                                    // release_date and releaseDate both keep the first
                                                    // four characters with the later one winning; in
                                                    // this branch an empty date stays an empty string
                                                    // rather than being cleared.
                                                    year = value != null ? kotlin.text.StringsKt.take(value, 4) : null;
                                                    continue;
                                                }
                                                case "rating": {
                                                    String value = ListAccess.readString(reader);
                                                    rating = value != null ? kotlin.text.StringsKt.toDoubleOrNull(value) : null;
                                                    continue;
                                                }
                                                case "backdrop_path": {
                                                    String value = EpisodeParser.readFirstNonBlank(reader);
                                                    // Unlike the movie branch, cast, genre, cover and
                                                    // backdrop are normalized as they are read, so a
                                                    // later blank or non-http value for the same key
                                                    // clears rather than keeps the earlier one.
                                                    backdrop = (value == null || !kotlin.text.StringsKt.startsWith(value, "http", true)) ? null : value;
                                                    continue;
                                                }
                                                case "cast": {
                                                    String value = ListAccess.readString(reader);
                                                    cast = value != null ? kotlin.text.StringsKt.isBlank(value) ? null : value : null;
                                                    continue;
                                                }
                                                case "name":
                                                    name = ListAccess.readString(reader);
                                                    continue;
                                                case "plot": {
                                                    String value = ListAccess.readString(reader);
                                                    String trimmed = value != null ? kotlin.text.StringsKt.trim((CharSequence) value).toString() : null;
                                                    // A blank plot becomes null, a null stays null, and
                                                    // otherwise the trimmed text is kept, so "  Pilot  "
                                                    // gives "Pilot".
                                                    plot = (trimmed == null || trimmed.length() != 0) ? trimmed : null;
                                                    continue;
                                                }
                                                case "cover": {
                                                    String value = ListAccess.readString(reader);
                                                    cover = (value == null || !kotlin.text.StringsKt.startsWith(value, "http", true)) ? null : value;
                                                    continue;
                                                }
                                                case "genre": {
                                                    String value = ListAccess.readString(reader);
                                                    genre = value != null ? kotlin.text.StringsKt.isBlank(value) ? null : value : null;
                                                    continue;
                                                }
                                                case "releaseDate": {
                                                    String value = ListAccess.readString(reader);
                                                    year = value != null ? kotlin.text.StringsKt.take(value, 4) : null;
                                                    continue;
                                                }
                                                case "trailer":
                                                case "youtube_trailer": {
                                                    // Both trailer keys share one case, and as in the
                                                    // movie branch only an extracted id replaces the
                                                    // earlier one.
                                                    String youtubeId = EpisodeParser.extractYoutubeId(ListAccess.readString(reader));
                                                    if (youtubeId != null) {
                                                        trailerId = youtubeId;
                                                    }
                                                    continue;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        reader.skipValue();
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                            } else if (kotlin.jvm.internal.Intrinsics.areEqual(section, "episodes")) {
                                com.squareup.moshi.JsonReader.Token token = reader.peek();
                                // Episodes come either keyed by season or as one flat list.
                                switch (SwitchMap.map[token.ordinal()]) {
                                    case 1:
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String season = reader.nextName();
                                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(season, "nextName(...)");
                                            // A season name that is not an integer, such as S1,
                                            // reaches parseEpisodes as a null season, while "2"
                                            // gives 2; parseEpisodes adds the parsed episodes to
                                            // episodesBySeason.
                                            EpisodeParser.parseEpisodes(reader, kotlin.text.StringsKt.toIntOrNull(season), episodesBySeason);
                                        }
                                        reader.endObject();
                                        break;
                                    case 2:
                                        EpisodeParser.parseEpisodes(reader, null, episodesBySeason);
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // mapCapacity sizes the LinkedHashMap so all seasons fit without
                        // rehashing, and its insertion order keeps the ascending season order of
                        // the TreeMap.
                        int capacity = kotlin.collections.MapsKt.mapCapacity(episodesBySeason.size());
                        LinkedHashMap sortedEpisodes = new LinkedHashMap<>(capacity);
                        for (Map.Entry entry : (Set<Map.Entry>) episodesBySeason.entrySet()) {
                            Object key = entry.getKey();
                            List value = (List) entry.getValue();
                            kotlin.jvm.internal.Intrinsics.checkNotNull(value);
                            // Each season's list is sorted by episode number and then by id for
                            // equal numbers, using the key functions of cases 17 and 18; Kotlin's
                            // compareBy puts null keys before others, and sortedWith returns a new
                            // list.
                            sortedEpisodes.put(key, kotlin.collections.CollectionsKt.sortedWith((Iterable) value, kotlin.comparisons.ComparisonsKt.compareBy(new MappingFunction(17), new MappingFunction(18))));
                        }
                        // name is passed as read, blank or not, while the other text fields were
                        // normalized above.
                        return new SeriesInfo(name, plot, genre, cast, year, cover, backdrop, rating, sortedEpisodes, trailerId);
                    }
                    reader.skipValue();
                    // Reaching here means the top-level value was not an object, and it has
                    // already been consumed.
                    throw new InvalidResponseException("Series info is not an object");
                }
                case 21:
                    // Reads the rest of the body into one byte array, so the whole response is
                    // held in memory at once; cases 22 and 23 do the same.
                    return ((okhttp3.Response) obj).body().source().readByteArray();
                case 22:
                    return ((okhttp3.Response) obj).body().source().readByteArray();
                case 23:
                    return ((okhttp3.Response) obj).body().source().readByteArray();
                case 24:
                    Throwable th = (Throwable) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th, "it");
                    // Steps one level down a cause chain and gives null when there is no cause;
                    // case 26 does the same.
                    return th.getCause();
                case 25:
                    kotlin.text.MatchResult match = (kotlin.text.MatchResult) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(match, "it");
                    String group = match.getValue();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                    // Normalizes the matched text for comparison: lower-cased with the root locale
                    // so the result does not depend on the device language, then stripped of
                    // whitespace and dots, so "H.264" gives "h264" and "Full HD" gives "fullhd".
                    String lowerCase = group.toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    Pattern compile = Pattern.compile("[\\s.]");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                    String replaceAll = compile.matcher(lowerCase).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                    return replaceAll;
                case 26:
                    Throwable th2 = (Throwable) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th2, "it");
                    return th2.getCause();
                case 27:
                    kotlin.Pair pair = (kotlin.Pair) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "it");
                    Object first = pair.getFirst();
                    Object second = pair.getSecond();
                    // Formats a pair as first, a colon and a space, then second, using string
                    // conversion, so Pair("status", 200) gives "status: 200" and a null part
                    // prints as null; case 28 does the same.
                    return first + ": " + second;
                case 28:
                    kotlin.Pair pair2 = (kotlin.Pair) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair2, "it");
                    Object first2 = pair2.getFirst();
                    Object second2 = pair2.getSecond();
                    return first2 + ": " + second2;
                default:
                    // Any other id moves one step up the view tree; a parent that is a ViewParent
                    // but not a View, as at the root of a window, or no parent at all gives null.
                    View view = (View) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "it");
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        return (View) parent;
                    }
                    return null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and the throw in front only satisfies the Java rule that
            // this path must end.
            throw sneakyThrow(thrown);
        }
    }

    // Only the function id is kept; the client is not used.
    public MappingFunction(XtreamClient xtreamClient, int functionId) {
        this.functionId = functionId;
    }

    // Rethrows checked exceptions (DNS lookup, JSON reading) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime and the original
        // throwable propagates as it is.
        throw (T) thrown;
    }
}
