/*
 * Function whose behaviour is chosen by kind: kind 0 maps any string to the fixed value, and other
 * kinds rank indexed channel records.
 */
package app.sync;

import kotlin.collections.IndexedValue;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function1;

import app.catalog.ChannelRecord;

public final class NameMatcher implements Function1 {
    public final int kind;
    public final String value;
    public NameMatcher(int kind, String value) { this.kind = kind; this.value = value; }

    @Override public Object invoke(Object arg) { switch (kind) {
        case 0:
            String name = (String) arg;
            return this.value;
        default:
            // The match is a case-sensitive prefix test on search. With value "ne", "news" gives 0
            // and "one" gives 1.
            IndexedValue entry = (IndexedValue) arg;
            // 0 when the channel's search text contains the value, else 1
            return StringsKt.startsWith(((ChannelRecord) entry.getValue()).search, this.value, false) ? 0 : 1;
    } }
}
