/*
 * Deferred write actions against the local store, chosen by which constructor set kind. Kind 0
 * moves one channel within a custom group by a signed offset and rewrites the sort column of every
 * channel in that group. Kind 1 stores a way value on one stream's health row and on the
 * format_stat row of each given key. Both kinds share the fields with different meanings: value
 * holds the channel's fav key or the key collection, and position holds the offset or the way
 * value.
 */
package app.storage;

import app.network.Mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ChannelSorter implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final LocalStore database;

    public final long ownerId;

    public final long key;

    public final Object value;

    public final int position;

    public ChannelSorter(LocalStore localStore, long j, long j2, String str, int i) {
        this.kind = 0;
        this.database = localStore;
        this.ownerId = j;
        this.key = j2;
        this.value = str;
        this.position = i;
    }

    public ChannelSorter(LocalStore localStore, long j, long j2, int i, Collection collection) {
        this.kind = 1;
        this.database = localStore;
        this.ownerId = j;
        this.key = j2;
        this.position = i;
        this.value = collection;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Move the channel within its group by the given offset and renumber the sort column.
                String str = (String) this.value;
                Database database = this.database.db;
                long j = this.ownerId;
                ArrayList arrayList = (ArrayList) kotlin.collections.CollectionsKt.toMutableList((java.util.Collection) database.queryList("SELECT account_id, fav_key FROM my_group_channel WHERE group_id=? ORDER BY sort", new Object[]{Long.valueOf(j)}, new Mapper(23)));
                Long l = this.key;
                int indexOf = arrayList.indexOf(new kotlin.Pair(l, str));
                // A missing channel keeps the index -1 and nothing changes. Otherwise the target
                // is clamped into the list; for example, five rows with the channel at 1 and an
                // offset of -3 give -2, clamped to 0.
                int coerceIn = indexOf < 0 ? indexOf : kotlin.ranges.RangesKt.coerceIn(this.position + indexOf, 0, arrayList.size() - 1);
                if (indexOf >= 0 && indexOf != coerceIn) {
                    // Removing and then inserting shifts the rows in between by one. Every row's
                    // sort is then rewritten as 0..n-1 in list order, so the stored order has no
                    // gaps or ties.
                    arrayList.add(coerceIn, arrayList.remove(indexOf));
                    int i = 0;
                    for (Object obj : arrayList) {
                        int i2 = i + 1;
                        if (i < 0) {
                            kotlin.collections.CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        kotlin.Pair pair = (kotlin.Pair) obj;
                        database.execute("UPDATE my_group_channel SET sort=? WHERE group_id=? AND account_id=? AND fav_key=?", new Object[]{Integer.valueOf(i), Long.valueOf(j), Long.valueOf(((Number) pair.getFirst()).longValue()), (String) pair.getSecond()});
                        i = i2;
                    }
                }
                return kotlin.Unit.INSTANCE;
            default:
                Collection collection = (Collection) this.value;
                LocalStore localStore = this.database;
                // Insert-or-ignore makes sure the row exists with its defaults, so the following
                // UPDATE always has a row to change and an existing row's other columns stay
                // untouched. An empty collection writes only this health row.
                localStore.db.execute("INSERT OR IGNORE INTO health(account_id, stream_id) VALUES (?,?)", Long.valueOf(this.ownerId), Long.valueOf(this.key));
                localStore.db.execute("UPDATE health SET way = ? WHERE account_id=? AND stream_id=?", Integer.valueOf(this.position), Long.valueOf(this.ownerId), Long.valueOf(this.key));
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    String str2 = (String) it.next();
                    localStore.db.execute("INSERT OR IGNORE INTO format_stat(account_id, key) VALUES (?,?)", Long.valueOf(this.ownerId), str2);
                    localStore.db.execute("UPDATE format_stat SET way = ? WHERE account_id=? AND key=?", Integer.valueOf(this.position), Long.valueOf(this.ownerId), str2);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
