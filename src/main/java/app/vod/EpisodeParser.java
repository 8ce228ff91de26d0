/*
 * Turns loosely typed series JSON into Episode values and cleans related strings. parseEpisodes
 * walks a value that may be an object, an array or nested arrays, and passes each object to
 * parseEpisode. It appends the results to a map the caller owns, keyed by season. parseEpisode
 * reads fields through ListAccess helpers and uses parseDuration for text durations. The shared
 * regexes back parseYear and extractYoutubeId.
 */
package app.vod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.json.ListAccess;
import app.stream.Strings;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonReader.Token;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Parsing helpers for series episode JSON, durations, release years and
 * YouTube video ids.
 */
public abstract class EpisodeParser {

	/**
	 * The first alternative matches a bracketed year at the end, as in "Heat (1995)"; the second
	 * matches a standalone 19xx or 20xx word. A find returns the leftmost match, so "Alien 2003
	 * (1979)" yields 2003.
	 */
	public static final Regex yearPattern = new Regex("\\((19|20)\\d{2}\\)\\s*$|\\b(19|20)\\d{2}\\b");

	public static final Regex videoIdPattern = new Regex("^[A-Za-z0-9_-]{11}$");

	/**
	 * Group 1 holds the 11 id characters after youtu.be/, a v= query parameter, /embed/, /shorts/
	 * or /v/.
	 */
	public static final Regex youtubeUrlPattern = new Regex("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{11})");

	/**
	 * Order-preserving, trimmed set of non-blank values, the primary included.
	 */
	public static List distinctNonBlank(String value, List items) {
		// Insertion order is kept and duplicates left after trimming collapse, so (" a ", ["a",
		// "b", " "]) gives ["a", "b"].
		LinkedHashSet set = new LinkedHashSet();
		String primary = null;
		if (value != null) {
			primary = StringsKt.trim((CharSequence) (value)).toString();
			if (primary != null) {
				if (primary.length() <= 0) primary = null;
				if (primary != null) {
					set.add(primary);
				}
			}
		}
		String each;
		if (items != null) {
			Iterator iterator = ((Iterable<String>) items).iterator();
			while (iterator.hasNext()) {
				each = StringsKt.trim((CharSequence) (iterator.next())).toString();
				primary = each.length() <= 0 ? null : each;
				if (primary != null) {
					set.add(primary);
				}
			}
		}
		return CollectionsKt.toList((Collection) (set));
	}

	/**
	 * Reads a string, or the first non-blank string when the value is an array.
	 */
	public static String readFirstNonBlank(JsonReader reader) throws IOException {
		switch (reader.peek()) {
		case BEGIN_ARRAY:
			// A null list falls through to the final null. An array holding only blank strings
			// also yields null.
			List arrayValue0 = ListAccess.readStringList(reader);
			if (arrayValue0 != null) {
				Iterator iterator0 = arrayValue0.iterator();
				Object spec0 = null;
				while (iterator0.hasNext()) {
					Object folding = iterator0.next();
					String element0 = (String) folding;
					if (!StringsKt.isBlank((CharSequence) element0)) {
						spec0 = folding;
						break;
					}
				}
				return (String) spec0;
			}
			break;
		default:
			return ListAccess.readString(reader);
		}
		return null;
	}

	/**
	 * Duration in seconds from "h:mm", "h:mm:ss" or "N min"; otherwise the
	 * plain number as given, null when nothing parses.
	 */
	public static Integer parseDuration(String raw) {
		String trimmed = raw != null ? StringsKt.trim((CharSequence) (raw)).toString() : null;
		if (trimmed != null && trimmed.length() != 0) {
			// "1:30" splits into two parts and "1:02:03" into three; any other count skips to the
			// minutes search.
			List parts = StringsKt.split((CharSequence) (trimmed), new char[] {':'}, false, 0);
			int count = parts.size();
			digits: {
				if (2 <= count && count < 4) {
					Iterable elements = (Iterable) (parts);
					// every part must be a non-empty run of digits
					if (!(elements instanceof Collection) || !((Collection) (elements)).isEmpty()) {
						for (Object element : elements) {
							String part = (String) element;
							// An empty or non-digit part leaves the labelled block, so "1:3x" is
							// tried as "N min" and then as a plain number.
							if (part.length() == 0) break digits;
							for (int i = 0; i < part.length(); i++) {
								if (!Character.isDigit(part.charAt(i))) break digits;
							}
						}
					}
					int total = 0;
					Iterator iterator2 = elements.iterator();
					while (iterator2.hasNext()) {
						// Each part shifts the total by a factor of 60: "1:02:03" gives
						// (1*60+2)*60+3 = 3723.
						total = total * 60 + Integer.parseInt((String) iterator2.next());
					}
					// Two parts count as hours and minutes, so "1:30" becomes 90 and then 5400
					// seconds.
					return parts.size() == 2 ? total * 60 : total;
				}
			}
			{
				Pattern pattern = Pattern.compile("(\\d+)\\s*min");
				Matcher matcher = (pattern).matcher(trimmed);
				// A find searches anywhere in the text: "approx 45 min" gives 2700 and "90min"
				// gives 5400.
				MatchResult match = new Regex(pattern).find(trimmed, 0);
				if (match != null) {
					int minutes = Integer.parseInt(match.getGroupValues().get(1));
					return minutes * 60;
				}
			}
			// A bare number is returned unchanged, so "120" stays 120 and text such as "n/a" gives
			// null.
			return StringsKt.toIntOrNull((String) (trimmed));
		}
		return null;
	}

	/**
	 * Null when the id is missing. The season falls back to the given one, then
	 * to 1; a missing title falls back to "Episode N".
	 */
	public static Episode parseEpisode(JsonReader reader, Integer fallbackSeason) throws IOException {
		// The reader must be at the start of an object. The whole object is consumed even when the
		// result is null, so the caller's reader stays aligned.
		reader.beginObject();
		Long id = null;
		Integer seasonNumber = null;
		Integer number = null;
		String rawTitle = null;
		// Replaced only by a non-blank container_extension.
		String extension = "mp4";
		String plot = null;
		String artworkUrl = null;
		Integer duration = null;
		while (reader.hasNext()) {
			String nn0 = reader.nextName();
			if (nn0 != null) {
				switch (nn0) {
				case "id":
					id = ListAccess.readLong(reader);
					continue;
				case "season":
					Long local0 = ListAccess.readLong(reader);
					seasonNumber = local0 != null ? Integer.valueOf((int) ((long) local0)) : null;
					continue;
				case "episode_num":
					Long local1 = ListAccess.readLong(reader);
					number = local1 != null ? Integer.valueOf((int) ((long) local1)) : null;
					continue;
				case "title":
					rawTitle = ListAccess.readString(reader);
					continue;
				case "container_extension":
					String text0 = ListAccess.readString(reader);
					if (text0 != null && !StringsKt.isBlank((CharSequence) (text0))) extension = text0;
					continue;
				case "info":
					if (reader.peek() == Token.BEGIN_OBJECT) {
						reader.beginObject();
						while (reader.hasNext()) {
							String nn1 = reader.nextName();
							if (nn1 != null) {
								switch (nn1) {
								case "movie_image":
								case "cover_big":
									String text1 = ListAccess.readString(reader);
									if (text1 != null) {
										// Artwork is kept only when it starts with "http",
										// ignoring case; a later movie_image or cover_big that
										// passes replaces an earlier one.
										String local2 = (StringsKt.startsWith((String) (text1), "http", true)) ? text1 : null;
										if (local2 != null) artworkUrl = local2;
									}
									continue;
								case "plot":
									String local3 = ListAccess.readString(reader);
									if (local3 != null) {
										local3 = StringsKt.trim((CharSequence) (local3)).toString();
										if (local3 != null && local3.length() == 0) local3 = null;
									}
									else local3 = null;
									plot = local3;
									continue;
								case "duration":
									String text2 = ListAccess.readString(reader);
									// A text duration only fills an empty slot, while
									// duration_secs overwrites in either order. That makes
									// duration_secs win whenever both are present.
									if (duration == null) duration = parseDuration(text2);
									continue;
								case "duration_secs":
									Long local4 = ListAccess.readLong(reader);
									duration = local4 != null ? Integer.valueOf((int) ((long) local4)) : null;
									continue;
								}
							}
							// Unknown keys are skipped so the reader stays on the next name.
							reader.skipValue();
						}
						reader.endObject();
					}
					else {
						reader.skipValue();
					}
					continue;
				}
			}
			reader.skipValue();
		}
		reader.endObject();
		long episodeId = id == null ? 0L : (long) id;
		if (id == null) return null;
		// The season comes from the episode, then the caller's fallback, then 1.
		int season = seasonNumber != null ? (int) seasonNumber : (fallbackSeason != null ? (int) fallbackSeason : 1);
		// A missing episode_num becomes 0, and the fallback title is built from that 0.
		int episodeNumber = number != null ? (int) number : 0;
		String name = null;
		if (rawTitle != null) {
			String trimmed0 = StringsKt.trim((CharSequence) (rawTitle)).toString();
			if (trimmed0.length() != 0) name = trimmed0;
		}
		// Strings.numbered builds the title from the "Episode " prefix and the episode number.
		if (name == null) name = Strings.numbered(episodeNumber, "Episode ");
		return new Episode(episodeId, season, episodeNumber, name, extension, plot, artworkUrl, duration);
	}

	/**
	 * Collects episodes from an array (nested arrays included) or a lone object,
	 * grouped by season.
	 */
	public static void parseEpisodes(JsonReader reader, Integer fallbackSeason, TreeMap episodesBySeason) throws IOException {
		// Objects become episodes, and nested arrays recurse into the same map. Any other element
		// is skipped.
		if (reader.peek() == Token.BEGIN_ARRAY) {
			reader.beginArray();
			while (reader.hasNext()) {
				switch (reader.peek()) {
				case BEGIN_OBJECT:
					Episode episode0 = EpisodeParser.parseEpisode(reader, fallbackSeason);
					if (episode0 != null) {
						// A season's list is created on first use and then appended to in input
						// order.
						Integer key = Integer.valueOf((int) episode0.season);
						List episodes = (List) episodesBySeason.get(key);
						if (episodes == null) {
							episodes = new ArrayList();
							episodesBySeason.put(key, episodes);
						}
						((episodes)).add(episode0);
					}
					break;
				case BEGIN_ARRAY:
					EpisodeParser.parseEpisodes(reader, fallbackSeason, episodesBySeason);
					break;
				default:
					reader.skipValue();
				}
			}
			reader.endArray();
		}
		else if (reader.peek() == Token.BEGIN_OBJECT) {
			Episode episode1 = parseEpisode(reader, fallbackSeason);
			if (episode1 != null) {
				Integer key = Integer.valueOf((int) episode1.season);
				List episodes = (List) episodesBySeason.get(key);
				if (episodes == null) {
					episodes = new ArrayList();
					episodesBySeason.put(key, episodes);
				}
				((episodes)).add(episode1);
			}
		}
		else {
			// Scalars and nulls are consumed and add nothing.
			reader.skipValue();
		}
	}

	/**
	 * Extracts a year between 1900 and 2100 from a title; null when absent or
	 * out of range.
	 */
	public static Integer parseYear(String name) throws IOException {
		MatchResult match = yearPattern.find(name, 0);
		if (match != null) {
			String value = match.getValue();
			// Only the digits are kept, so the match "(1995)" becomes "1995".
			StringBuilder builder = new StringBuilder();
			int length = value.length();
			for (int i = 0; i < length; i++) {
				char charAt = value.charAt(i);
				if (Character.isDigit(charAt)) {
					builder.append(charAt);
				}
			}
			String digits = builder.toString();
			Integer integer = StringsKt.toIntOrNull((String) (digits));
			if (integer != null) {
				int year = integer;
				// The range check includes both ends, 1900 and 2100.
				if (1900 <= year && year < 2101) return integer;
			}
		}
		return null;
	}

	/**
	 * Pulls a YouTube video id out of the raw value, which is either a ready-made
	 * id or a URL; null when neither yields the 11-char id shape.
	 */
	public static String extractYoutubeId(String raw) {
		// A null or all-blank input gives null.
		String trimmed = raw != null ? StringsKt.trim((CharSequence) (raw)).toString() : "";
		if (trimmed.length() == 0) return null;
		// An input that is already a bare 11-character id is returned as it stands.
		if (videoIdPattern.matches(trimmed)) return trimmed;
		MatchResult match = youtubeUrlPattern.find(trimmed, 0);
		return match != null ? match.getGroupValues().get(1) : null;
	}
}
