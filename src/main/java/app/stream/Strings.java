package app.stream;

/**
 * String-building and hash-folding helpers shared by the data classes' toString/hashCode and by
 * the code that builds keys, labels and SQL.
 *
 * Hash folds: acc is the running hash already multiplied by the previous step's factor; each fold
 * adds the value's hash and multiplies by the factor, as a data class's hashCode does field by field.
 * Key builders that take the value first put the prefix in front of it ("s:" + id).
 */
public final class Strings {

    private Strings() {
    }

    private static int hash(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    // ---- hash folds: (acc + hash(value)) * factor ----

    public static int hashString(int acc, int factor, Object value) {
        return (acc + hash(value)) * factor;
    }

    public static int mixString(int acc, int factor, Object value) {
        return hashString(acc, factor, value);
    }

    public static int mixHash(int acc, int factor, Object value) {
        return hashString(acc, factor, value);
    }

    public static int combine(int acc, int factor, Object value) {
        return hashString(acc, factor, value);
    }

    public static int hashWithString(int acc, int factor, Object value) {
        return hashString(acc, factor, value);
    }

    public static int hashWith(int acc, int factor, Object value) {
        return hashString(acc, factor, value);
    }

    public static int mixLong(int acc, int factor, long value) {
        return (acc + Long.hashCode(value)) * factor;
    }

    public static int hashLong(int acc, int factor, long value) {
        return mixLong(acc, factor, value);
    }

    public static int combineLong(int acc, int factor, long value) {
        return mixLong(acc, factor, value);
    }

    public static int hashWithLong(int acc, int factor, long value) {
        return mixLong(acc, factor, value);
    }

    /** The int folds take the value first: (acc + value) * factor. */
    public static int hashInt(int value, int acc, int factor) {
        return (acc + Integer.hashCode(value)) * factor;
    }

    public static int mixInt(int value, int acc, int factor) {
        return hashInt(value, acc, factor);
    }

    public static int mixIntHash(int value, int acc, int factor) {
        return hashInt(value, acc, factor);
    }

    public static int hashStep(int value, int acc, int factor) {
        return hashInt(value, acc, factor);
    }

    // ---- StringBuilder helpers ----

    public static StringBuilder builderOf(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b).append(c).append(d).append(e);
        return sb;
    }

    public static StringBuilder beginToString(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder startBuilderWithInts(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder intsBuilder(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder stringsBuilder(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder builder(Object a, Object b, Object c, Object d, Object e) {
        return builderOf(a, b, c, d, e);
    }

    /** new StringBuilder(prefix).append(value).append(separator). */
    public static StringBuilder numberBuilder(long value, String prefix, String separator) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value).append(separator);
        return sb;
    }

    public static StringBuilder appendFields(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendFields(sb, a, b, c, d);
    }

    public static StringBuilder append(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendFields(sb, a, b, c, d);
    }

    /** Appends the last field and the closing text and returns the whole string. */
    public static String appendAndBuild(StringBuilder sb, Object value, String tail) {
        sb.append(value).append(tail);
        return sb.toString();
    }

    public static String finish(StringBuilder sb, Object value, String tail) {
        return appendAndBuild(sb, value, tail);
    }

    public static String appendTail(StringBuilder sb, Object value, String tail) {
        return appendAndBuild(sb, value, tail);
    }

    public static String build(StringBuilder sb, Object a, Object b) {
        sb.append(a).append(b);
        return sb.toString();
    }

    // ---- concatenation ----

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String append(Object a, Object b) {
        return concat(a, b);
    }

    public static String joinTitle(Object a, Object b) {
        return concat(a, b);
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** A number between a prefix and a suffix: prefix + value + suffix. */
    public static String concat(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String concat3(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String concat5(Object a, Object b, Object c, Object d, Object e) {
        return String.valueOf(a) + b + c + d + e;
    }

    public static String join(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String format(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String format(long value, String prefix, String suffix) {
        return concat(value, prefix, suffix);
    }

    public static String lockedTitle(long value, String prefix, String suffix) {
        return concat(value, prefix, suffix);
    }

    // ---- keys: the value first, then the prefix that goes in front of it ----

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    public static String param(Object value, String prefix) {
        return prefix + value;
    }

    public static String numbered(Object value, String prefix) {
        return prefix + value;
    }

    public static String key(Object value, String prefix) {
        return prefix + value;
    }

    public static String scopedKey(Object value, String prefix) {
        return prefix + value;
    }

    public static String withIndex(Object value, String prefix) {
        return prefix + value;
    }

    public static String prefix(Object value, String prefix) {
        return prefix + value;
    }

    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }

    /** Both strings: the prefix comes first. */
    public static String prefixed(String prefix, String value) {
        return prefix + value;
    }

    /** The SQL with the row limit after it. */
    public static String limitQuery(int limit, String sql) {
        return sql + limit;
    }

    // ---- text ----

    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }

    public static String trimChars(String text, char... chars) {
        return kotlin.text.StringsKt.trim(text, chars);
    }

    public static int lastIndex(CharSequence text) {
        return text.length() - 1;
    }

    /** indexOf with the defaults mask of the Kotlin call (ignoreCase false). */
    public static int indexOf(CharSequence text, char c, int startIndex, int mask) {
        return kotlin.text.StringsKt.indexOf(text, c, startIndex, false);
    }
}
