package app.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.squareup.moshi.JsonReader;

/**
 * Lenient readers of one JSON value, for provider replies whose fields come as strings, numbers
 * or null interchangeably. Each reads (or skips) exactly one value.
 */
public final class ListAccess {

    private ListAccess() {
    }

    /** A string, number or boolean as text; null for null and for objects and arrays (skipped). */
    public static String readString(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case STRING:
            case NUMBER:
                return reader.nextString();
            case BOOLEAN:
                return String.valueOf(reader.nextBoolean());
            case NULL:
                return reader.<String>nextNull();
            default:
                reader.skipValue();
                return null;
        }
    }

    /** A whole number given as a number or a string ("12", "12.0"); null when it is not one. */
    public static Long readLong(JsonReader reader) throws IOException {
        return toLong(readString(reader));
    }

    /** An array of strings (null elements dropped); a single value counts as a list of one. */
    public static List readStringList(JsonReader reader) throws IOException {
        if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) {
            String single = readString(reader);
            return single == null ? null : new ArrayList(List.of(single));
        }
        ArrayList list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            String value = readString(reader);
            if (value != null) {
                list.add(value);
            }
        }
        reader.endArray();
        return list;
    }

    private static Long toLong(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        Long whole = kotlin.text.StringsKt.toLongOrNull(trimmed);
        if (whole != null) {
            return whole;
        }
        Double number = kotlin.text.StringsKt.toDoubleOrNull(trimmed);
        return number == null || number.isNaN() || number.isInfinite() || number % 1 != 0 ? null : Long.valueOf(number.longValue());
    }
}
