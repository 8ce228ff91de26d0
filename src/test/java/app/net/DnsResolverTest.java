package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DNS cache: IPv4 first, fresh for 10 minutes, stale answers for 24 hours. */
@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {

    private static final String GONE = "gone.invalid";

    @Test
    public void cachedAnswersServeWhileFreshAndWhenTheLookupFails() throws Exception {
        DnsResolver dns = new DnsResolver();
        List<InetAddress> cached = Arrays.asList(InetAddress.getByName("192.0.2.7"));
        long now = System.currentTimeMillis();

        // Fresh: answered from the cache without a lookup.
        dns.cache.put("localhost", new DnsCacheEntry(now - 9 * 60_000L, cached));
        assertSame(cached, dns.lookup("localhost"));
        // Older than 10 minutes: looked up again, and the new answer replaces the old.
        dns.cache.put("localhost", new DnsCacheEntry(now - 11 * 60_000L, cached));
        assertTrue(dns.lookup("localhost").get(0).isLoopbackAddress());
        assertTrue(((DnsCacheEntry) dns.cache.get("localhost")).timestamp >= now);

        // A failed lookup falls back to an answer up to a day old.

        dns.cache.put(GONE, new DnsCacheEntry(now - 11 * 60_000L, cached));
        assertSame(cached, dns.lookup(GONE));

        // Older than 24 hours: the failure is the caller's.
        dns.cache.put(GONE, new DnsCacheEntry(now - 25 * 3_600_000L, cached));
        try {
            dns.lookup(GONE);
            fail("a day-old answer was served");
        } catch (UnknownHostException expected) {
        }
    }

    @Test
    public void ipv4AddressesComeFirst() throws Exception {
        List<InetAddress> mixed = Arrays.asList(InetAddress.getByName("::1"), InetAddress.getByName("127.0.0.1"),
                InetAddress.getByName("fe80::1"), InetAddress.getByName("10.0.0.1"));
        List<InetAddress> sorted = kotlin.collections.CollectionsKt.sortedWith(mixed, new AddressFamilyComparator(0));
        assertEquals(Arrays.asList(mixed.get(1), mixed.get(3), mixed.get(0), mixed.get(2)), sorted);
    }
}
