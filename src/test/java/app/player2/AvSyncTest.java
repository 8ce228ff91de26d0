package app.player2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

// The sound sync menu: offsets from 300 ms earlier to 300 ms later in 50 ms steps, and how each reads.
public class AvSyncTest {

    @Test
    public void offersThirteenOffsetsAndNamesTheirDirection() {
        assertEquals(Arrays.asList(-300, -250, -200, -150, -100, -50, 0, 50, 100, 150, 200, 250, 300), AvSync.syncOffsets);
        assertEquals("In sync (no change)", AvSync.describeOffset(0));
        assertEquals("Sound 150 ms earlier", AvSync.describeOffset(-150));
        assertEquals("Sound 50 ms later", AvSync.describeOffset(50));
    }
}
