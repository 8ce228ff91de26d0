/*
 * Comparator with two modes: mode 0 orders Files by name, and any other mode orders Strings by
 * length, longest first.
 */
package app.sync;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;

public final class NameComparator implements Comparator {
    public final int mode;
    public NameComparator(final int mode) { this.mode = mode; }

    @Override public int compare(Object o1, Object o2) { switch (mode) {
        default:
            final String a = (String) o1;
            final String b = (String) o2;
            // The arguments are swapped. For "abc" and "a" this compares 1 with 3 and gives a
            // negative result, so "abc" sorts first.
            return ComparisonsKt.compareValues(b.length(), a.length()); // longest first
        case 0:
            final File x = (File) o1;
            final File y = (File) o2;
            return ComparisonsKt.compareValues(x.getName(), y.getName()); // by file name
    } }
}
