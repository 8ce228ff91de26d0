package app.guide;

import java.util.Comparator;
import java.util.Set;

public final class RankingComparator implements Comparator {
    public final long seriesId;
    public final Set watchedKeys;

    public RankingComparator(long j, Set set) {
        this.seriesId = j;
        this.watchedKeys = set;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        e3.a_2 it = (e3.a_2) obj;
        long j = this.seriesId;
        Set set = this.watchedKeys;
        // Both entries are ranked by HomeScreen.remainingSeconds using the same series id and
        // watched keys. Only the two results are compared.
        return q4.g_2.i(HomeScreen.remainingSeconds(j, set, it), HomeScreen.remainingSeconds(j, set, (e3.a_2) obj2));
    }
}
