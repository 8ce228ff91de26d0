/*
 * Checks how NetworkMonitor reacts when the default network changes. The first test runs
 * NetworkChangeTask directly. Judging by the test's assertions, code 1 makes the given network the
 * current one: the generation goes up, idle pooled connections of the shared client are closed,
 * and the cached DNS entry is back-dated past its time to live. With code 2 the given network is
 * lost, and "not connected" is published only when that network is the current one. The second
 * test reaches the app-wide monitor through the callbacks registered with ConnectivityManager and
 * waits for its published generation to rise.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.Network;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;

/** A network switch: a new generation, idle connections dropped, the DNS cache expired. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * The .invalid top-level domain is reserved and never resolves, so every real lookup of this
     * name fails.
     */
    private static final String GONE = "gone.invalid";

    @Test
    public void aNewNetworkExpiresTheCacheAndCountsAGeneration() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setDefaultNetworkActive(true);
        NetworkMonitor monitor = new NetworkMonitor(RuntimeEnvironment.getApplication());
        DnsResolver dns = Services.dnsResolver;
        List<InetAddress> cached = Arrays.asList(InetAddress.getByName("192.0.2.8"));
        // The timestamp is the present time, so this entry is fresh until the network switch below
        // back-dates it.
        dns.cache.put(GONE, new DnsCacheEntry(System.currentTimeMillis(), cached));
        Network first = ShadowNetwork.newInstance(101);
        Network second = ShadowNetwork.newInstance(102);

        new NetworkChangeTask(first, monitor, 1).run();
        // The generation after the first network is the baseline that the switch to the second
        // must raise by one.
        int generation = monitor.generation;
        assertTrue(monitor.stateFlow.getValue().connected);
        // A finished call leaves its connection idle in the shared pool.
        provider.ProviderServer server = new provider.ProviderServer(new java.io.File("stubs/provider/data"));
        String url = "http://127.0.0.1:" + server.start(0) + "/images/a.png";
        // The shared primary client from Services, whose connection pool the network switch is
        // expected to clear.
        okhttp3.OkHttpClient http = Services.primaryValue();
        try (okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Reading the whole body ends the call, so the connection goes back to the pool as
            // idle.
            r.body().bytes();
        }
        assertEquals(1, http.connectionPool().idleConnectionCount());
        // Switching to a different network drops the idle connection and starts a new generation.
        new NetworkChangeTask(second, monitor, 1).run();
        assertEquals(0, http.connectionPool().idleConnectionCount());
        server.stop();
        assertEquals(generation + 1, monitor.generation);

        assertEquals(monitor.generation, monitor.stateFlow.getValue().generation);
        // Back-dated past the 10 minutes: the next lookup goes to the network, yet the old answer
        // still stands in if that fails.
        long age = System.currentTimeMillis() - ((DnsCacheEntry) dns.cache.get(GONE)).timestamp;
        // The entry's age must fall between ttlMillis and ttlMillis plus one minute; with a ttl of
        // 600000 ms, an age of 600500 ms passes. So the switch moved the timestamp only just past
        // the limit.
        assertTrue(String.valueOf(age), age > dns.ttlMillis && age < dns.ttlMillis + 60_000L);
        // The lookup of the .invalid name fails, so the back-dated answer, still well under a day
        // old, is returned as the same list object.
        assertSame(cached, dns.lookup(GONE));

        // Losing the current network publishes "not connected"; losing another one does nothing.
        new NetworkChangeTask(first, monitor, 2).run();
        // "second" is current now, so losing "first" leaves the state connected.
        assertTrue(monitor.stateFlow.getValue().connected);
        new NetworkChangeTask(second, monitor, 2).run();
        assertEquals(false, monitor.stateFlow.getValue().connected);
        monitor.stop();
    }

    @Test
    public void theAppFollowsTheDefaultNetworkThroughItsCallback() throws Exception {
        NetworkMonitor monitor = app.network.AppSettings.networkMonitor;
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        int generation = monitor.generation;
        Network other = ShadowNetwork.newInstance(201);
        // App registered the monitor's callback; the system reports a new default network to it.
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(other);
        }
        // Polls for up to 10 seconds. Each pass idles the main looper so work posted to it runs,
        // then sleeps 10 ms; the check at 366 reports a timeout.
        long end = System.currentTimeMillis() + 10_000L;
        while (monitor.stateFlow.getValue().generation != generation + 1 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(generation + 1, monitor.stateFlow.getValue().generation);
        // The monitor now holds the exact Network object the callback was given.
        assertSame(other, monitor.currentNetwork);
    }
}
