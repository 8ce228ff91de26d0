/*
 * Checks that the app's API client and bulk client share one DNS cache and one cookie jar. A JDK
 * HttpServer on loopback sets a "sid" cookie on /login and echoes back whatever Cookie header it
 * receives. The test clears the cached DNS entry and the stored cookies for "localhost", logs in
 * with the primary client, then calls with the bulk client and expects the cookie to be sent.
 * Finally it reads the DNS cache entry for "localhost" and checks that its first address is IPv4.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's HTTP clients: the shared DNS cache (IPv4 first) and the cookie jar, for API and bulk calls alike. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {

    @Test
    public void apiAndBulkClientsShareTheDnsCacheAndTheCookies() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // getFirst returns null when no Cookie header was sent, and String.valueOf then turns
            // it into the text "null".
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            }
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The host name "localhost", not an IP literal, makes the request go through the DNS
        // resolver, which caches it under that name.
        String base = "http://localhost:" + server.getAddress().getPort();
        // Removing earlier DNS and cookie entries for localhost keeps state from other tests from
        // deciding this test's result.
        Services.dnsResolver.cache.remove("localhost");
        CookieStore.cookiesByHost.remove("localhost");
        try {
            // The first request carries no cookie yet, so the echoed header is the text "null".
            assertEquals("null", get(Services.primaryValue(), base + "/login"));
            // The bulk client (catalogues, playlists) is built from the API client and sends its cookies.
            assertEquals("sid=abc", get(Services.secondaryLazy.getValue(), base + "/player_api.php"));
            List<?> addresses = ((DnsCacheEntry) Services.dnsResolver.cache.get("localhost")).addresses;
            assertTrue(addresses.toString(), addresses.get(0) instanceof Inet4Address);
        } finally {
            server.stop(0);
        }
    }

    /**
     * try-with-resources closes the response after string() reads the whole body.
     */
    private static String get(OkHttpClient client, String url) throws Exception {
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }
}
