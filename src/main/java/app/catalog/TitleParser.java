/*
 * Turns a raw channel title into a ParsedTitle carrying a cleaned display title, a sort key, a
 * quality score from 0 to 4, a backup flag, an uppercase leading prefix and a normalized form.
 * parseTitle expands superscript glyphs first, then strips a leading tag, rewrites every bracketed
 * segment through handler, and filters the remaining whitespace tokens against the marker tables.
 * The bracket handler and the token loop share two mutable holders, one for quality and one for
 * the backup flag, and each can only raise them. The surviving text goes through normalizeTitle,
 * which also relies on expandSuperscripts.
 */
package app.catalog;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.text.Regex;
import kotlin.text.MatchResult;
import app.stream.Strings;
import kotlin.text.StringsKt;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Title parsing: quality / codec / backup / prefix detection, bracket cleanup,
 * and the matching variant {@link #normalizeTitle normalization}.
 */
public abstract class TitleParser {
    /** The parser is all static; callers that take an instance get this one. */
    public static final TitleParser INSTANCE = new TitleParser() {
    };


    /** Superscript/small-cap glyph → its base character. */
    public static final Map<Character, Character> superscriptMap = MapsKt.toMap(new Pair[]{
            new Pair('\u1d2c', 'A'), new Pair('\u1d2e', 'B'), new Pair('\u1d30', 'D'),
            new Pair('\u1d31', 'E'), new Pair('\u1d33', 'G'), new Pair('\u1d34', 'H'),
            new Pair('\u1d35', 'I'), new Pair('\u1d36', 'J'), new Pair('\u1d37', 'K'),
            new Pair('\u1d38', 'L'), new Pair('\u1d39', 'M'), new Pair('\u1d3a', 'N'),
            new Pair('\u1d3c', 'O'), new Pair('\u1d3e', 'P'), new Pair('\u1d3f', 'R'),
            new Pair('\u1d40', 'T'), new Pair('\u1d41', 'U'), new Pair('\u2c7d', 'V'),
            new Pair('\u1d42', 'W'), new Pair('\u1da0', 'F'), new Pair('\u02e2', 'S'),
            new Pair('\u1d43', 'a'), new Pair('\u1d47', 'b'), new Pair('\u1d9c', 'c'),
            new Pair('\u1d48', 'd'), new Pair('\u1d49', 'e'), new Pair('\u02b0', 'h'),
            new Pair('\u1da6', 'i'), new Pair('\u02b2', 'j'), new Pair('\u1d4f', 'k'),
            new Pair('\u02e1', 'l'), new Pair('\u1d50', 'm'), new Pair('\u207f', 'n'),
            new Pair('\u1d52', 'o'), new Pair('\u1d56', 'p'), new Pair('\u02b3', 'r'),
            new Pair('\u1d57', 't'), new Pair('\u1d58', 'u'), new Pair('\u1d5b', 'v'),
            new Pair('\u02b7', 'w'), new Pair('\u02e3', 'x'), new Pair('\u02b8', 'y'),
            new Pair('\u1dbb', 'z'),
            new Pair('\u2070', '0'), new Pair('\u00b9', '1'), new Pair('\u00b2', '2'),
            new Pair('\u00b3', '3'), new Pair('\u2074', '4'), new Pair('\u2075', '5'),
            new Pair('\u2076', '6'), new Pair('\u2077', '7'), new Pair('\u2078', '8'),
            new Pair('\u2079', '9'), new Pair('\u207a', '+')
    });

    /** Quality markers (score). */
    public static final Map<String, Integer> qualityMap = MapsKt.toMap(new Pair[]{
            new Pair("SD", 1), new Pair("LQ", 1), new Pair("480", 1),
            new Pair("480P", 1), new Pair("576P", 1),
            new Pair("HD", 2), new Pair("720", 2), new Pair("720P", 2), new Pair("HQ", 2),
            new Pair("FHD", 3), new Pair("1080", 3), new Pair("1080P", 3), new Pair("1080I", 3), new Pair("FULLHD", 3),
            new Pair("UHD", 4), new Pair("4K", 4), new Pair("2160", 4), new Pair("2160P", 4), new Pair("8K", 4)
    });
    /**
     * Matched against uppercased text, so lowercase tags such as "hevc" also hit. As a plain token
     * a codec tag is dropped only after the first position; inside brackets it is dropped wherever
     * it appears.
     */
    public static final Set<String> codecTags = SetsKt.setOf(new String[]{
            "HEVC", "H265", "H.265", "H264", "H.264", "X265", "AVC", "RAW", "50FPS", "60FPS", "25FPS", "HDR", "HDR10",
            "SDR", "MULTISUB", "MULTIAUDIO", "MULTI-AUDIO", "MULTI-SUB", "GEOBLOCKED", "GEO-BLOCKED"
    });
    /**
     * A hit sets the backup flag and removes the marker from the title. The bare "B" has an extra
     * position rule in parseTitle.
     */
    public static final Set<String> backupTags = SetsKt.setOf(new String[]{
            "BACKUP", "BKP", "BK", "ALT", "ALTERNATIVE", "B", "B2", "BACK-UP", "MIRROR", "SERVER2"
    });

    /** A leading {@code TAG |} / {@code TAG :} / {@code TAG»} prefix. */
    public static final Regex leadingTagPattern = new Regex(
            "^\\s*(?:[|\\[(]\\s*)?([A-Za-z]{2,3}|[A-Za-z]{2}-[A-Za-z]{2})\\s*(?:[|:\u00bb\u27be\u25ba\u25b6\u2022\u23ae\\u2503\\])]|-(?=\\s))\\s*(?:[|]\\s*)?"
    );
    /** A bracketed segment: opener, non-closing chars, closer. */
    public static final Regex bracketPattern = new Regex("[\\[({]([^\\])}]*)[\\])}]");
    /**
     * Runs of anything other than letters, decimal digits, '+', '&' or an apostrophe. parseTitle
     * replaces them with spaces when it builds the sort key, so "BBC-One!" ends up as "bbc one".
     */
    public static final Regex nonWordPattern = new Regex("[^\\p{L}\\p{Nd}+&']+");
    public static final Regex whitespacePattern = new Regex("\\s+");
    /**
     * After NFD decomposition an accented letter is split into its base letter plus nonspacing
     * marks. Deleting those marks turns "Télé" into "Tele".
     */
    public static final Regex diacriticPattern = new Regex("\\p{Mn}+");
    /**
     * Matches a run of three or more separator or rule characters at the very start or the very
     * end, such as the "===" on both sides of "=== News ===".
     */
    public static final Regex decorationPattern = new Regex(
            "^[\\s#=*~_\u2022\u25ac\u2501\u2500\u2014\u2013\\-|<>+]{3,}|[\\s#=*~_\u2022\u25ac\u2501\u2500\u2014\u2013\\-|<>+]{3,}$"
    );

    /**
     * Worked example: "UK: BBC One [FHD] HEVC" gives prefix "UK" and quality 3 from the bracket,
     * drops HEVC as a codec, and yields the title "BBC One" with the sort key "uk|bbc one".
     */
    public static ParsedTitle parseTitle(final String raw) {
        // Superscripts are expanded before anything else, so the tag pattern and the marker tables
        // only ever see plain letters.
        String text = Strings.trim(StringsKt.replace(expandSuperscripts(raw), '\u00a0', ' ', false)).toString();

        String prefix = "";
        var tagMatch = leadingTagPattern.find(text, 0);
        if (tagMatch != null) {
            String tag = (String) tagMatch.getGroupValues().get(1);
            String tagUpper = tag.toUpperCase(Locale.ROOT);
            // Only an all-uppercase tag with text after it counts as a prefix.
            if (tagMatch.getRange().getLast() + 1 < text.length() && tagUpper.equals(tag)) {
                prefix = tag.toUpperCase(Locale.ROOT);
                String rest = text.substring(tagMatch.getRange().getLast() + 1);
                text = Strings.trim(rest).toString();
            }
        }

        // Ref holders let the lambda from handler write values that the token loop below keeps
        // raising. Quality only grows through Math.max, and the backup flag is only ever set to
        // true.
        final IntRef quality = new IntRef();
        final BooleanRef useBackup = new BooleanRef();
        final Function1<MatchResult, CharSequence> bracketHandler = handler(quality, useBackup);

        // Replace every bracketed segment ([..], (..), {..}) through the handler in one pass.
        var bracketMatcher = bracketPattern.find(text, 0);
        String cleaned;
        if (bracketMatcher != null) {
            int length = text.length();
            StringBuilder builder = new StringBuilder(length);
            int start = 0;
            // Copies the text before each match, then appends the handler's replacement. For "A
            // (HD) B" the result is "A " + "" + " B", and the double space is absorbed by the
            // split that follows.
            do {
                builder.append(text, start, bracketMatcher.getRange().getFirst());
                builder.append(bracketHandler.invoke(bracketMatcher));
                start = bracketMatcher.getRange().getLast() + 1;
                bracketMatcher = bracketMatcher.next();
            } while (start < length && bracketMatcher != null);
            if (start < length) {
                builder.append(text, start, length);
            }
            cleaned = builder.toString();
        } else {
            cleaned = text.toString();
        }

        // Splitting a string that starts with whitespace yields an empty first token, and the
        // filter below discards it.
        List<String> tokens = whitespacePattern.split(cleaned, 0);
        ArrayList<String> nonEmpty = new ArrayList<>();
        for (Object element : tokens) {
            if (((String) element).length() > 0) {
                nonEmpty.add((String) element);
            }
        }

        ArrayList<String> keep = new ArrayList<>(nonEmpty.size());
        int index = 0;
        for (Object element : nonEmpty) {
            String token = (String) element;
            // i is the position of the current token, while index already points at the next one.
            // The FULL check reads that next token.
            int i = index;
            index = i + 1;
            String tokenUpper = token.toUpperCase(Locale.ROOT);
            String clean = Strings.trimChars(tokenUpper, '.', ',', '-', '_', '|', ':');
            Integer qualityWeight = qualityMap.get(clean);
            // A token whose cleaned form is empty is left out of the title entirely.
            if (clean.length() == 0) {
                continue;
            }
            // A quality word is consumed only after the first position, so "4K TV" keeps "4K"
            // while "TV 4K" gives quality 4 and the title "TV". A lone quality token is consumed
            // too, which empties the title and triggers the raw-text fallback below.
            if (qualityWeight != null && (i > 0 || nonEmpty.size() == 1)) {
                quality.element = Math.max(quality.element, qualityWeight.intValue());
                continue;
            }
            if (codecTags.contains(clean) && i > 0) {
                continue;
            }
            // A backup word in first position is kept as part of the title.
            if (backupTags.contains(clean) && i > 0) {
                // A bare "B" is a backup flag only as the last token; elsewhere it is kept as a word.
                if (clean.equals("B") && i != CollectionsKt.getLastIndex(nonEmpty)) {
                    // part of the title — fall through to keep it
                } else {
                    useBackup.element = true;
                    continue;
                }
            }
            // Drops "FULL" when the next token is "HD". That "HD" is then consumed as quality 2 in
            // its own iteration, and the scan below lifts the score to 3.
            if (clean.equals("FULL") && index < nonEmpty.size() && StringsKt.equals(nonEmpty.get(index), "HD", true)) {
                continue;
            }
            keep.add(token);
        }

        // If "FULL" and "HD" both appear anywhere among the tokens, in any case and not
        // necessarily next to each other, quality becomes at least 3.
        if (!nonEmpty.isEmpty()) {
            for (Object item : nonEmpty) {
                if (StringsKt.equals((String) item, "FULL", true)) {
                    if (!nonEmpty.isEmpty()) {
                        for (Object item1 : nonEmpty) {
                            if (StringsKt.equals((String) item1, "HD", true)) {
                                quality.element = Math.max(quality.element, 3);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }

        String joined = CollectionsKt.joinToString(keep, " ", "", "", -1, "...", null);
        String cleanedTitle = Strings.trimChars(Strings.trim(joined).toString(), '|', '-', ':', '\u2022', ' ');
        // When every token was stripped as a marker, the trimmed raw input is used instead, with
        // its prefix and brackets still in place.
        if (cleanedTitle.length() == 0) {
            cleanedTitle = Strings.trim(raw).toString();
        }
        String normalized = normalizeTitle(cleanedTitle);
        String title = Strings.trim(whitespacePattern.replace(nonWordPattern.replace(normalized, " "), " ")).toString();
        String sortKey = title;
        // Titles that share a prefix sort together, for example "uk|bbc one". A title without a
        // prefix uses its bare normalized title as the sort key.
        if (prefix.length() != 0) {
            String prefixLower = prefix.toLowerCase(Locale.ROOT);
            sortKey = prefixLower + "|" + sortKey;
        }
        return new ParsedTitle(cleanedTitle, sortKey, quality.element, useBackup.element, prefix, normalized);
    }

    /** Lowercases, collapses whitespace, strips combining diacritics, expands superscripts. */
    public static String normalizeTitle(final String s) {
        // Superscripts must be expanded before NFD, otherwise their letters would never be
        // lowercased alongside the rest of the text.
        String stripped = Normalizer.normalize(expandSuperscripts(s), Normalizer.Form.NFD);
        String noDiacritics = diacriticPattern.replace(stripped, "");
        String lower = noDiacritics.toLowerCase(Locale.ROOT);
        return Strings.trim(whitespacePattern.replace(lower, " ")).toString();
    }

    /** Expand Unicode superscripts/small-caps into plain uppercase letters, set off by spaces. */
    public static String expandSuperscripts(final String text) {
        // Fast path: when no character is in the map, the input string is returned unchanged.
        boolean hit = false;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (superscriptMap.containsKey(text.charAt(i))) {
                hit = true;
                break;
            }
        }
        if (!hit) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + 4);
        boolean inRun = false;
        int length1 = text.length();
        for (int i2 = 0; i2 < length1; i2++) {
            char c = text.charAt(i2);
            Character mapped = superscriptMap.get(c);
            if (mapped != null) {
                if (!inRun && out.length() > 0) {
                    if (out.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }
                    if (out.charAt(Strings.lastIndex(out)) != ' ') {
                        out.append(' ');
                    }
                }
                // Mapped letters are uppercased, so lowercase superscripts also come out as
                // capitals.
                out.append(Character.toUpperCase(mapped.charValue()));
                inRun = true;
            } else {
                if (inRun && c != ' ') {
                    out.append(' ');
                }
                out.append(c);
                inRun = false;
            }
        }
        String result = out.toString();
        return result;
    }

    /** Recognize and record one bracketed quality/codec/backup segment and strip it; else keep its content. */
    private static Function1<MatchResult, CharSequence> handler(IntRef quality, BooleanRef useBackup) {
        return m -> {
            // The inner text is uppercased and trimmed before any check. Any bracket content that
            // is kept therefore re-enters the title in uppercase, so "News (Live)" becomes "News
            // LIVE".
            String inner = ((String) m.getGroupValues().get(1)).toUpperCase(Locale.ROOT);
            String clean = Strings.trimChars(inner, '.', ',', '-', '_', ' ');

            // The bracket quality lists are narrower than qualityMap. "[LQ]" or "[HQ]" is not
            // scored here and stays in the text as "LQ" or "HQ", where the token loop can still
            // score it if it is not the first token.
            if (StringsKt.equals(clean, "FULLHD", true) || StringsKt.equals(clean, "FHD", true) || StringsKt.equals(clean, "1080", true) || StringsKt.equals(clean, "1080P", true)) {
                quality.element = Math.max(quality.element, 3);
                return "";
            }
            if (StringsKt.equals(clean, "HD", true) || StringsKt.equals(clean, "720", true) || StringsKt.equals(clean, "720P", true)) {
                quality.element = Math.max(quality.element, 2);
                return "";
            }
            if (StringsKt.equals(clean, "4K", true) || StringsKt.equals(clean, "UHD", true) || StringsKt.equals(clean, "2160", true) || StringsKt.equals(clean, "2160P", true) || StringsKt.equals(clean, "8K", true)) {
                quality.element = Math.max(quality.element, 4);
                return "";
            }
            if (StringsKt.equals(clean, "SD", true) || StringsKt.equals(clean, "480", true) || StringsKt.equals(clean, "480P", true)) {
                quality.element = Math.max(quality.element, 1);
                return "";
            }
            // An exact match against the uppercased content, so "[h265]" is removed.
            if (codecTags.stream().anyMatch(tag -> clean.equals(tag))) {
                return "";
            }
            if (backupTags.stream().anyMatch(tag -> clean.equals(tag) || StringsKt.equals(clean, tag, true))) {
                useBackup.element = true;
                return "";
            }
            // Short "B"-led content such as "[B 2]" counts as a backup marker. The length cap of
            // 14 keeps longer phrases that happen to start with "B " in the title.
            if (clean.startsWith("B ") && clean.length() <= 14) {
                useBackup.element = true;
                return "";
            }
            // Any other bracketed text stays in the title, without its brackets.
            return clean.isEmpty() ? " " : clean;
        };
    }
}
