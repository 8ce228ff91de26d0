package app.xtream;

import app.network.Mapper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Orders servers for failover: the current server first, then the others in list order. Servers
 * that failed within timeoutMillis are moved to the end, the one that failed longest ago first.
 */
public final class ServerRotation {
    // servers: the configured server list.
    public final List<String> servers;
    // timeoutMillis: how long after a failure a server is ranked behind the others.
    public final long timeoutMillis;
    // clock: the time source.
    public final Function0 clock;
    // listener: called with the new index when the current server changes.
    public final Function1 listener;
    // current: index of the current server; ordered first.
    public volatile int current;
    // lastFailureTimes: per-server time of the last failure, 0 if none.
    public final long[] lastFailureTimes;

    // defaults: bit mask of arguments that take their default value.
    public ServerRotation(List servers, int preferredIndex, Function1 action, int defaults) {
        Function1 onIndexChanged = action;
        // Bit 2 resets preferredIndex to 0. Bit 0x10 replaces the listener with new Mapper(2), and
        // action is then ignored.
        if ((defaults & 2) != 0) {
            preferredIndex = 0;
        }
        app.net.SystemClockFunction clock = app.net.SystemClockFunction.INSTANCE;
        Function1 listener = (defaults & 0x10) != 0 ? new Mapper(2) : onIndexChanged;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(servers, "servers");
        this.servers = servers;
        // Always 120000 ms, two minutes. No argument sets it.
        this.timeoutMillis = 120000L;
        this.clock = clock;
        this.listener = listener;
        // Checked before size() - 1 is used as a bound, because that would be -1 for an empty
        // list.
        if (((Collection) servers).isEmpty()) {
            throw new IllegalArgumentException("No servers configured");
        }
        this.current = kotlin.ranges.RangesKt.coerceIn(preferredIndex, 0, servers.size() - 1);
        // Sized once from the list. An index at or past that size throws in markFailed and select.
        this.lastFailureTimes = new long[servers.size()];
    }

    /** Servers in list order, the first current, and a listener that ignores changes. */
    /** The server URLs, in list order (the names the per-server times are kept under). */
    public final List<String> getNames() {
        return servers;
    }

    public ServerRotation(List servers) {
        this(servers, 0, null, 0x12);
    }

    /** Starts at preferredIndex; onIndexChanged gets each new current index. */
    public ServerRotation(List servers, int preferredIndex, Function1 onIndexChanged) {
        this(servers, preferredIndex, onIndexChanged, 0);
    }

    public final synchronized void markFailed(int index) {
        lastFailureTimes[index] = ((Number) clock.invoke()).longValue();
    }

    public final synchronized void select(int index) {
        // Clears the failure time and makes the server current.
        lastFailureTimes[index] = 0;
        // The listener fires only on a real change, and it runs while this object's lock is held.
        if (current != index) {
            current = index;
            listener.invoke(Integer.valueOf(index));
        }
    }

    public final ArrayList<Integer> orderedServers() {
        // Read once, so every server is judged against the same instant.
        long nowMillis = ((Number) clock.invoke()).longValue();
        Collection head = (Collection) kotlin.collections.CollectionsKt.listOf(this.current);
        kotlin.ranges.IntRange indices = kotlin.collections.CollectionsKt.getIndices((Collection) this.servers);
        ArrayList arrayList = new ArrayList();
        Iterator it = indices.iterator();
        while (true) {
            kotlin.ranges.IntProgressionIterator indexIterator = (kotlin.ranges.IntProgressionIterator) it;
            if (!indexIterator.hasNext()) {
                break;
            }
            Object next = indexIterator.next();
            if (((Number) next).intValue() != this.current) {
                arrayList.add(next);
            }
        }
        // The current server comes first, then the rest in index order.
        List ordered = kotlin.collections.CollectionsKt.plus(head, (Iterable) arrayList);
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        for (Object obj : ordered) {
            // Strictly greater. With now = 1,000,000, a failure at 900,000 (age 100,000) is
            // recent, but one at 850,000 (age 150,000) is not. A time of 0 is never recent.
            if (nowMillis - this.lastFailureTimes[((Number) obj).intValue()] > this.timeoutMillis) {
                arrayList2.add(obj);
            } else {
                arrayList3.add(obj);
            }
        }
        // Servers without a recent failure keep their order. Recent failures follow them, sorted
        // by RankingComparator case 0.
        return new ArrayList(kotlin.collections.CollectionsKt.plus((Collection) arrayList2, (Iterable)
                kotlin.collections.CollectionsKt.sortedWith(arrayList3, new RankingComparator(0, this))));

    }

    /** The index of the server in use (current). */
    public final int getPort() {
        return current;
    }
}
