package app.player;

import java.net.NetworkInterface;
import java.util.Comparator;

import app.storage.PlaybackProgress;
import app.vod.VodItem;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * The sort orders of the lists, chosen by kind: 2 network interfaces (wired, then Wi-Fi, then the
 * rest), 5 and 17 watch progress (latest first), 6 and 18 (added-at, item) pairs (latest first),
 * 7 and 16 films and series (latest added first), 12, 13 and 15 (item, match score) pairs (the
 * highest score first, no score last).
 */
public final class KeyComparator implements Comparator {
    public final int kind;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    private static int interfaceRank(NetworkInterface ni) {
        String name = ni.getName();
        return name.startsWith("eth") ? 0 : name.startsWith("wlan") ? 1 : 2;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 2:
                return Integer.compare(interfaceRank((NetworkInterface) a), interfaceRank((NetworkInterface) b));
            case 5:
            case 17:
                return Long.compare(((PlaybackProgress) b).updated, ((PlaybackProgress) a).updated);
            case 6:
            case 18:
                return ComparisonsKt.compareValues((Comparable) ((Pair) b).getFirst(), (Comparable) ((Pair) a).getFirst());
            case 7:
            case 16:
                return Long.compare(((VodItem) b).added, ((VodItem) a).added);
            case 12:
            case 13:
            case 15: {
                // (item, match score) pairs of the search (12 channels, 13 programmes, 15 films
                // and series): the highest score first, no score last.
                Integer sa = (Integer) ((Pair) a).getSecond();
                Integer sb = (Integer) ((Pair) b).getSecond();
                if (sa == null || sb == null) {
                    return sa == sb ? 0 : sa == null ? 1 : -1;
                }
                return Integer.compare(sb, sa);
            }
            default:
                throw new IllegalArgumentException("KeyComparator kind " + this.kind);
        }
    }
}
