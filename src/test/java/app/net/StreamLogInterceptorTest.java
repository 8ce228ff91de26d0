package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

/** The player's HTTP errors explained: the provider's error page and its placeholder clip. */
@RunWith(RobolectricTestRunner.class)
public class StreamLogInterceptorTest {

    private static ProviderServer provider;
    private static String base;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        base = "http://127.0.0.1:" + provider.start(0);
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    /** The stream client as NetworkClientFactory kind 7 makes it: the interceptor on the network side. */
    private static OkHttpClient streamClient() {
        return new OkHttpClient.Builder().addNetworkInterceptor(StreamLogInterceptor.INSTANCE).build();
    }

    private static int get(String path) throws Exception {
        try (Response response = streamClient().newCall(new Request.Builder().url(base + path).build()).execute()) {
            // The interceptor has already read an error page's body; a stream's first packet is read here (a live one goes on).
            if (response.isSuccessful()) response.body().source().require(188);
            return response.code();

        }
    }

    @Test
    public void errorPageTextIsKeptWithoutMarkupAndCredentials() throws Exception {
        assertEquals(401, get("/live/tv/wrongpass/101.ts"));
        String page = StreamLogInterceptor.lastErrorPage;
        assertTrue(page, page.contains("Wrong username or password"));
        assertFalse(page, page.contains("<") || page.contains("font-family"));

        // A page that repeats the stream path gets the account's password masked (the two-letter
        // user name stays, as values under 3 characters are never masked).
        assertEquals(404, get("/live/tv/secret/999999.ts"));
        String masked = "Not Found Not Found No stream at /live/tv/***/999999.ts";
        assertEquals(masked, StreamLogInterceptor.lastErrorPage);

        // A successful answer leaves the last error page as it was.
        assertEquals(200, get("/live/tv/secret/101.ts"));
        assertEquals(masked, StreamLogInterceptor.lastErrorPage);
    }

    @Test
    public void redirectToThePlaceholderClipThrows() throws Exception {
        try {
            get("/live/tv/secret/203.ts");
            fail("the offline channel's placeholder clip was accepted");
        } catch (PlaceholderVideoException e) {
            assertEquals("offline.ts", e.placeholderName);
        }
        // The same clip asked for directly (no redirect) is not a placeholder.
        assertEquals(200, get("/clips/offline.ts"));

    }
}
