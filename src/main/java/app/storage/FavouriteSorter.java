/*
 * Moves one favourite of an account by a signed offset within that account's favourite order. When
 * its position changes, it rewrites the sort column of every favourite in the new order.
 */
package app.storage;

import java.util.ArrayList;

public final class FavouriteSorter implements kotlin.jvm.functions.Function0 {
    public final LocalStore database;

    public final long accountId;

    public final String favKey;

    public final int position;

    public FavouriteSorter(LocalStore localStore, long j, String str, int i) {
        this.database = localStore;
        this.accountId = j;
        this.favKey = str;
        this.position = i;
    }

    @Override
    public final Object invoke() {
        // Move the favourite by the given offset and renumber the sort column.
        LocalStore localStore = this.database;
        ArrayList arrayList = (ArrayList) kotlin.collections.CollectionsKt.toMutableList((java.util.Collection) localStore.favouriteKeys(this.accountId));
        int indexOf = arrayList.indexOf(this.favKey);
        // The upper bound is at least 0, so an empty list still gives a valid range, and a missing
        // key yields -1, which the check below skips. Example: in [a,b,c], c moved by -1 goes from
        // index 2 to 1, giving [a,c,b] with sorts 0,1,2.
        int coerceIn = kotlin.ranges.RangesKt.coerceIn(this.position + indexOf, 0, Math.max(arrayList.size() - 1, 0));
        if (indexOf >= 0 && indexOf != coerceIn) {
            arrayList.add(coerceIn, arrayList.remove(indexOf));
            int i = 0;
            for (Object obj : arrayList) {
                int i2 = i + 1;
                if (i < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                localStore.db.execute("UPDATE favourite SET sort=? WHERE account_id=? AND fav_key=?", new Object[]{Integer.valueOf(i), Long.valueOf(this.accountId), (String) obj});
                i = i2;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
