/*
 * One comparator class that covers six orderings. kind picks the ordering and target supplies what
 * each ordering needs. Kind 0 orders server indices by their failure times in a ServerRotation.
 * Kinds 1 to 4 apply the comparator held in target and break ties by a secondary key. Kind 5
 * chains another RankingComparator and breaks ties by year. Any other kind compares strings
 * through a display-name map, ignoring case.
 */
package app.xtream;

import app.catalog.ChannelItem;
import app.epg.Programme;
import app.guide.IndexedItem;
import app.guide.CatalogApi;
import app.player.KeyComparator;
import app.player2.VariantComparator;
import app.vod.VodItem;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class RankingComparator implements Comparator {

    // Selects which comparison compare() performs.
    public final int kind;

    /**
     * Its type must match kind: ServerRotation, VariantComparator, KeyComparator, KeyComparator,
     * KeyComparator, RankingComparator or LinkedHashMap. A mismatch throws ClassCastException on
     * the first comparison.
     */
    public final Object target;

    public RankingComparator(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            // Items are Integer server indices, ordered by earlier failure time first. With times
            // [0, 500, 200], index 2 sorts before index 1. A server that never failed has time 0
            // and sorts first.
            case 0:
                int intValue = ((Number) obj).intValue();
                ServerRotation serverRotation = (ServerRotation) this.target;
                return ComparisonsKt.compareValues(serverRotation.lastFailureTimes[intValue], serverRotation.lastFailureTimes[((Number) obj2).intValue()]);
            // Items are ChannelItem; ties are broken by ascending position.
            case 1:
                int iCompare = ((VariantComparator) this.target).compare(obj, obj2);
                return iCompare == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((ChannelItem) obj).position), Integer.valueOf(((ChannelItem) obj2).position)) : iCompare;
            // Each item is a Pair whose first element is a Pair holding a Programme as its second
            // element. Ties are broken by ascending programme start.
            case 2:
                int iCompare2 = ((KeyComparator) this.target).compare(obj, obj2);
                return iCompare2 == 0 ? ComparisonsKt.compareValues(Long.valueOf(((Programme) ((Pair) ((Pair) obj).getFirst()).getSecond()).start), Long.valueOf(((Programme) ((Pair) ((Pair) obj2).getFirst()).getSecond()).start)) : iCompare2;
            // Items are IndexedItem, and each item's title serves as the row key.
            case 3:
                int iCompare3 = ((KeyComparator) this.target).compare(obj, obj2);
                if (iCompare3 != 0) {
                    return iCompare3;
                }
                List list = CatalogApi.ROW_KEYS;
                // Ordered by the row key's position in CatalogApi.ROW_KEYS. Keys not in that list
                // all get -1 and tie with each other.
                return ComparisonsKt.compareValues(Integer.valueOf(list.indexOf(((IndexedItem) obj).item.title)), Integer.valueOf(list.indexOf(((IndexedItem) obj2).item.title)));
            // Items are Pairs with a VodItem first. The arguments are swapped, so ties put the
            // higher rating first: 8.1 sorts before 7.5.
            case 4:
                int iCompare4 = ((KeyComparator) this.target).compare(obj, obj2);
                return iCompare4 == 0 ? ComparisonsKt.compareValues(Double.valueOf(((VodItem) ((Pair) obj2).getFirst()).rating), Double.valueOf(((VodItem) ((Pair) obj).getFirst()).rating)) : iCompare4;
            // Ties from the chained comparator are broken by year in descending order. A missing
            // year counts as 0, so with positive years the items without a year come last.
            case 5:
                int iCompare5 = ((RankingComparator) this.target).compare(obj, obj2);
                if (iCompare5 != 0) {
                    return iCompare5;
                }
                Integer num = ((VodItem) ((Pair) obj2).getFirst()).year;
                if (num == null) {
                    num = 0;
                }
                Integer num2 = ((VodItem) ((Pair) obj).getFirst()).year;
                return ComparisonsKt.compareValues(num, num2 != null ? num2 : 0);
            // The map gives display names for keys; a key without an entry is compared as itself.
            // Lowercasing with Locale.ROOT makes the order ignore case and the device locale. For
            // example, with the map {"b": "Alpha"}, comparing "a" and "b" compares "a" with
            // "alpha", so "a" comes first.
            default:
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
                String str = (String) obj;
                String str2 = (String) linkedHashMap.get(str);
                if (str2 == null) {
                    str2 = str;
                }
                Locale locale = Locale.ROOT;
                String lowerCase = str2.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String str3 = (String) obj2;
                String str4 = (String) linkedHashMap.get(str3);
                if (str4 != null) {
                    str3 = str4;
                }
                String lowerCase2 = str3.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
        }
    }
}
