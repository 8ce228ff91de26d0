package app.net;

import java.util.List;

// Resolved addresses for a single host and the moment they were resolved, so the entry can expire per-host.
public final class DnsCacheEntry {

    public final List addresses;

    public final long timestamp;

    public DnsCacheEntry(long timestamp, List addresses) {
        this.addresses = addresses;
        // Milliseconds from the resolver's clock. Both the TTL and the stale window are measured
        // from it.
        this.timestamp = timestamp;
    }

}
