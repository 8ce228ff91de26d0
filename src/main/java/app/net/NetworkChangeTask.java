/*
 * Applies one network callback to NetworkMonitor.currentNetwork and notifies the monitor. A switch
 * to a different network, or a first network while the state flow reports disconnected, increments
 * the monitor's generation, evicts the primary client's idle connections and backdates every DNS
 * cache entry. Backdating makes the next lookup resolve again while the cached addresses remain as
 * a stale fallback. A loss matters only when the lost network is the current one.
 */
package app.net;

import android.net.Network;

import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Handles a network callback on the monitor's thread: kind 0 capabilities changed, 1 available, other lost.
public final class NetworkChangeTask implements Runnable {

    public final int kind;

    public final Network network;

    public final NetworkMonitor monitor;

    public NetworkChangeTask(Network network, NetworkMonitor monitor, int kind) {
        this.kind = kind;
        this.network = network;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        Network network;
        NetworkMonitor networkMonitor;
        switch (this.kind) {
            case 0: {
                network = this.network;
                networkMonitor = this.monitor;
                // Capability changes on a network other than the current one are ignored.
                if (kotlin.jvm.internal.Intrinsics.areEqual(network, (Network) networkMonitor.currentNetwork)) {
                    networkMonitor.notifyChanged(network, true);
                }
                return;
            }
            case 1: {
                network = this.network;
                networkMonitor = this.monitor;
                // When the current network is announced again, the reset is skipped, but listeners
                // are still notified further down.
                if (!network.equals((Network) networkMonitor.currentNetwork)) {
                    boolean hadNetwork = (Network) networkMonitor.currentNetwork != null;
                    networkMonitor.currentNetwork = network;
                    // For the first network after start, the reset is skipped if the state is
                    // already connected. A first network while disconnected, or any switch between
                    // networks, performs the reset.
                    if (hadNetwork || !((NetworkState) networkMonitor.stateFlow.getValue()).connected) {
                        // Switched networks: close idle pooled connections and expire cached DNS answers.
                        networkMonitor.generation++;
                        // Idle connections are removed from the pool and closed; busy ones stay.
                        Services.primaryValue().connectionPool().evictAll();
                        DnsResolver dnsResolver = Services.dnsResolver;
                        // Example: with now at 1,000,000 and a TTL of 600,000, entries get
                        // timestamp 399,999. The age becomes 600,001, which is not below the TTL,
                        // so lookup resolves again. The age is still under staleMillis, so a
                        // failed resolution can return the old addresses.
                        long staleFrom = ((Number) dnsResolver.clock.invoke()).longValue() - dnsResolver.ttlMillis - 1L;
                        ConcurrentHashMap cache = dnsResolver.cache;
                        for (Map.Entry it : (Set<Map.Entry>) cache.entrySet()) {
                            String host = (String) it.getKey();
                            DnsCacheEntry entry = (DnsCacheEntry) it.getValue();
                            // Replacing values while iterating a ConcurrentHashMap is allowed. The
                            // addresses are kept and only the timestamp moves.
                            cache.put(host, new DnsCacheEntry(staleFrom, entry.addresses));
                        }
                    }
                }
                networkMonitor.notifyChanged(network, true);
                return;
            }
            default: {
                network = this.network;
                networkMonitor = this.monitor;
                // Losing a network that is not the current one changes nothing and sends no
                // notification.
                if (kotlin.jvm.internal.Intrinsics.areEqual(network, (Network) networkMonitor.currentNetwork)) {
                    networkMonitor.currentNetwork = null;
                    networkMonitor.notifyChanged(null, false);
                }
            }
        }
    }

}
