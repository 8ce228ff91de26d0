/*
 * Drives a VariantSelector through sequences of error kinds and checks which PlaybackAttempt, a
 * variant paired with a server index and that server's URL, each event yields. The selector is
 * built from two variants, a server order list and the server URLs, and it keeps what failed until
 * reset, so each test starts from a new one.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.catalog.ChannelItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

// The live failover order: the best link first, the next server or variant on failure, nothing
// once every link failed.
public class VariantSelectorTest {

    private static final ChannelItem HD = new ChannelItem(11L, "HD", 1, false, 0);
    private static final ChannelItem SD = new ChannelItem(12L, "SD", 2, false, 1);
    private static final List<String> SERVERS = Arrays.asList("http://a", "http://b", "http://c");

    /**
     * Builds a new selector per call so failures recorded in one test never carry into another;
     * the order list is a mutable ArrayList.
     */
    private static VariantSelector selector() {
        // Server order 2, 0: the rotation prefers server c, then a; b is not offered.
        return new VariantSelector(Arrays.asList(HD, SD), new ArrayList<>(Arrays.asList(2, 0)), SERVERS);
    }

    @Test
    public void serverErrorsWalkTheServersThenTheVariantsThenGiveUp() {
        VariantSelector s = selector();
        assertEquals(new PlaybackAttempt(HD, 2, "http://c"), s.currentSelection());
        // A SERVER error keeps the HD variant and moves on to the next server in the order, index
        // 0.
        assertEquals(new PlaybackAttempt(HD, 0, "http://a"), s.onEvent(ErrorKind.SERVER));
        // With HD already tried on both ordered servers, REFUSED moves to SD and starts again at
        // server 2.
        assertEquals(new PlaybackAttempt(SD, 2, "http://c"), s.onEvent(ErrorKind.REFUSED));
        assertEquals(new PlaybackAttempt(SD, 0, "http://a"), s.onEvent(ErrorKind.SERVER));
        // Once every variant has been tried on every ordered server, the event returns null and
        // currentSelection stays null.
        assertNull(s.onEvent(ErrorKind.SERVER));
        assertNull(s.currentSelection());
    }

    @Test
    public void streamErrorSkipsToTheNextVariantAndTransientRetriesTheSameLink() {
        VariantSelector s = selector();
        // TRANSIENT returns the same link unchanged, so the same variant and server are retried.
        assertEquals(new PlaybackAttempt(HD, 2, "http://c"), s.onEvent(ErrorKind.TRANSIENT));
        // STREAM goes straight to SD and keeps server 2, unlike SERVER, which first tries server 0
        // for the same variant.
        assertEquals(new PlaybackAttempt(SD, 2, "http://c"), s.onEvent(ErrorKind.STREAM));
        assertNull(s.onEvent(ErrorKind.STREAM));
        // Starting over clears what failed.
        s.reset();
        // After reset the first choice, HD on server 2, is offered again even though both variants
        // had failed.
        assertEquals(new PlaybackAttempt(HD, 2, "http://c"), s.currentSelection());
    }

    @Test
    public void noStreamsMeansNothingToPlay() {
        // An empty variant list yields no attempt at all, even with a server index in the order.
        assertNull(new VariantSelector(new ArrayList<>(), new ArrayList<>(Arrays.asList(0)), SERVERS).currentSelection());
    }
}
