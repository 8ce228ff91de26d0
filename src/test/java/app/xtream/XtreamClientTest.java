/*
 * Exercises the Xtream client's sign-in, paged catalogue reads and per-server probes against a
 * local provider served from stubs/provider/data on loopback. One provider runs for the whole
 * class with its URL in live, while dead points at a loopback port nobody listens on, so mixing
 * the two in a server list drives the client's failover. Each test builds a fresh client through
 * client() and runs the Kotlin suspend calls through await(), which blocks until they finish and
 * lets their exceptions reach the test.
 */
package app.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.squareup.moshi.JsonReader;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

/** Signing in, fetching the catalogue and probing servers, against the stand-in provider on loopback. */
@RunWith(RobolectricTestRunner.class)
public class XtreamClientTest {

    /**
     * Shared by every test: it is started once before the first test of the class and stopped
     * after the last.
     */
    private static ProviderServer provider;
    private static String live;
    private static String dead;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        live = "http://127.0.0.1:" + provider.start(0);
        dead = "http://127.0.0.1:" + freePort();
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    /**
     * Binds an ephemeral loopback port and releases it on leaving the try block, so the returned
     * port has nothing listening behind it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * The same server list goes to the account and to the rotation, so index i in the rotation,
     * and in probeServer, is the i-th URL given here.
     */
    static XtreamClient client(String user, String password, String... servers) {
        List<String> list = Arrays.asList(servers);
        Account account = new Account(1L, "Test", list, user, password, "", "", "ts", "");
        return new XtreamClient(account, new ServerRotation(list));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T await(Function1<Continuation<? super T>, Object> call) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> call.invoke((Continuation) continuation));
    }

    @Test
    public void signInFailsOverToTheSecondServer() throws Exception {
        XtreamClient client = client("tv", "secret", dead, live);
        LoginInfo info = await(client::login);
        assertTrue(info.user.auth);
        assertEquals("Active", info.user.status);
        assertEquals(Integer.valueOf(2), info.user.maxConnections);
        assertEquals("Europe/London", info.server.timezone);
        // The second server is now the current one; the first is ranked last for two minutes.
        assertEquals(1, client.serverRotation.current);
        assertEquals(Arrays.asList(1, 0), client.serverRotation.orderedServers());
        assertNull(client.getPendingOverrides());
    }

    @Test
    public void signInFailuresBecomeTheirExceptions() throws Exception {
        // Each case expects its own exception type; fail() is reached only if login returns
        // normally.
        try {
            await(client("tv", "wrong", live)::login);
            fail();
        } catch (LoginException e) {
            assertEquals("Invalid username or password", e.getMessage());
        }
        try {
            await(client("old", "secret", live)::login);
            fail();
        } catch (SubscriptionExpiredException e) {
            assertEquals("This subscription has expired.", e.getMessage());
        }
        try {
            // With dead as the only server there is nowhere to fail over to, so the refused
            // connection surfaces as the cause.
            await(client("tv", "secret", dead)::login);
            fail();
        } catch (NetworkException e) {
            assertTrue(e.getCause() instanceof java.net.ConnectException);
        }
        try {
            // A path that answers with a 404 is reported as an invalid response, not as a login
            // failure.
            await(client("tv", "secret", live + "/nothing")::login);
            fail();
        } catch (InvalidResponseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 404"));
        }
    }

    @Test
    public void fetchPagesReadsTheCatalogueWithFailover() throws Exception {
        XtreamClient client = client("tv", "secret", dead, live);
        // Counts calls to the retry callback; with dead listed first, exactly one retry is
        // expected before live answers.
        AtomicInteger retries = new AtomicInteger();
        List<String> names = await(c -> client.fetchPages("get_live_streams", "category_id=2",
                () -> { retries.incrementAndGet(); return kotlin.Unit.INSTANCE; },
                source -> {
                    // The parser gets the response body as a source and keeps each object's name
                    // field, skipping every other value so the reader stays in step with the
                    // array.
                    List<String> out = new java.util.ArrayList<>();
                    try {
                        JsonReader reader = JsonReader.of(source);
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                if (reader.nextName().equals("name")) out.add(reader.nextString());
                                else reader.skipValue();
                            }
                            reader.endObject();
                        }
                        reader.endArray();
                    } catch (java.io.IOException e) {
                        // The lambda cannot throw the checked IOException, so it is rethrown
                        // unchecked.
                        throw new RuntimeException(e);
                    }
                    return out;
                }, c));
        assertEquals(Arrays.asList("Sport One HD", "Sport One 4K", "Sport Two"), names);
        assertEquals(1, retries.get());
    }

    @Test
    public void serverProbeVerdicts() throws Exception {
        // Four servers probed by index: 0 is live, 1 is dead, 2 is a path answering 401 and 3 is a
        // path answering 404.
        XtreamClient client = client("tv", "secret", live, dead, live + "/tv/bad", live + "/nothing");
        ServerCheck ok = await(c -> ServerProbeKt.probeServer(client, 0, c));
        assertEquals(CheckKind.OK, ok.kind);
        assertEquals("127.0.0.1:" + live.substring(live.lastIndexOf(':') + 1), ok.host);
        // A successful probe leaves a positive lastLoaded entry for the server it checked.
        assertTrue(client.lastLoaded[0] > 0);
        ServerCheck down = await(c -> ServerProbeKt.probeServer(client, 1, c));
        assertEquals(CheckKind.UNREACHABLE, down.kind);
        assertEquals("connection refused", down.problem);
        ServerCheck refused = await(c -> ServerProbeKt.probeServer(client, 2, c));
        assertEquals(CheckKind.REFUSED, refused.kind);
        assertEquals("refused this connection (HTTP 401)", refused.problem);
        ServerCheck notXtream = await(c -> ServerProbeKt.probeServer(client, 3, c));
        assertEquals(CheckKind.NOT_XTREAM, notXtream.kind);

        // A reachable server that rejects the credentials gets its own verdict, which carries the
        // provider's message.
        ServerCheck rejected = await(c -> ServerProbeKt.probeServer(client("tv", "wrong", live), 0, c));
        assertEquals(CheckKind.LOGIN_REJECTED, rejected.kind);
        assertEquals("Invalid username or password", rejected.problem);
    }

    @Test
    public void quickSignInCheckSkipsTheRequestAfterARecentSuccess() throws Exception {
        // This test starts a provider of its own, so stopping it leaves the shared one running for
        // the other tests.
        ProviderServer second = new ProviderServer(new File("stubs/provider/data"));
        String url = "http://127.0.0.1:" + second.start(0);
        XtreamClient client = client("tv", "secret", url);
        assertTrue(await(c -> new LoginCheck(client, 0, 60_000L).invoke(c)));
        second.stop();
        // Within a minute of the sign-in the check answers without asking the (now gone) server.
        assertTrue(await(c -> new LoginCheck(client, 0, 60_000L).invoke(c)));
        // A zero window forces a real request, which fails now that the server is stopped.
        assertEquals(false, await(c -> new LoginCheck(client, 0, 0L).invoke(c)));
        // A fresh client has no earlier success to rely on, so the wrong password is sent and
        // rejected even inside the one-minute window.
        assertEquals(false, await(c -> new LoginCheck(client("tv", "wrong", live), 0, 60_000L).invoke(c)));
    }
}
