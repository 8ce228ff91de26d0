package app.net;

import android.util.Log;
import app.storage.MappingFunction;
import okhttp3.Dns;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// DNS cache that keeps serving the last-known addresses for a host after the normal TTL lapses, so a transient DNS
// failure does not break an in-progress stream. Stale data is used only if resolution actually fails.
public final class DnsResolver implements Dns {

    public final long ttlMillis;

    public final long staleMillis;

    public final kotlin.jvm.functions.Function0 clock;

    public final kotlin.jvm.functions.Function1 source;

    public final ConcurrentHashMap cache;

    public DnsResolver() {
        SystemClockFunction systemClock = SystemClockFunction.INSTANCE;
        MappingFunction systemLookup = new MappingFunction(7);
        // 10 minutes is 600,000 ms and 24 hours is 86,400,000 ms.
        this.ttlMillis = 10L * 60L * 1000L;
        this.staleMillis = 24L * 60L * 60L * 1000L;
        this.clock = systemClock;
        this.source = systemLookup;
        this.cache = new ConcurrentHashMap();
    }

    @Override
    public final List<java.net.InetAddress> lookup(String hostname) throws UnknownHostException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostname, "hostname");
        long now = ((Number) clock.invoke()).longValue();
        DnsCacheEntry cached = (DnsCacheEntry) cache.get(hostname);
        // The test is a strict "<", so an entry exactly ttlMillis old is resolved again.
        if (cached != null && now - cached.timestamp < ttlMillis) {
            return cached.addresses;
        }
        try {
            // IPv4 addresses first.
            List result = kotlin.collections.CollectionsKt.sortedWith((Iterable) source.invoke(hostname), new AddressFamilyComparator(0));
            // An empty answer counts as a failure, so it reaches the stale fallback and is never
            // cached.
            if (result.isEmpty()) {
                throw new UnknownHostException(hostname);
            }
            try {
                Log.i("Dns", hostname + " -> " + kotlin.collections.CollectionsKt.joinToString((Iterable) result, ", ", "", "", -1, "...", new MappingFunction(8))
);
            }
            catch (Throwable e) {
                // Logging must not fail the lookup.
            }
            // Only successes are stored. A failed lookup keeps the old entry and its timestamp, so
            // staleness counts from the last success.
            cache.put(hostname, new DnsCacheEntry(now, result));
            return result;
        }
        catch (UnknownHostException e) {
            // Only UnknownHostException falls back to the cache; other exceptions propagate.
            if (cached != null && now - cached.timestamp < staleMillis) {
                return cached.addresses;
            }
            throw e;
        }
    }

}
