/*
 * Sorts Pair elements in ascending order of the value HomeScreen.remainingSeconds computes for
 * each, using the captured series id and watched-key set; if that value is null, compareValues
 * puts it before any non-null value.
 */
package app.guide;

import java.util.Comparator;
import java.util.Set;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class RankingComparator implements Comparator {
    public final long seriesId;
    public final Set watchedKeys;

    public RankingComparator(long j, Set set) {
        this.seriesId = j;
        this.watchedKeys = set;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Pair it = (Pair) obj;
        long j = this.seriesId;
        Set set = this.watchedKeys;
        return ComparisonsKt.compareValues(HomeScreen.remainingSeconds(j, set, it), HomeScreen.remainingSeconds(j, set, (Pair) obj2));
    }
}
