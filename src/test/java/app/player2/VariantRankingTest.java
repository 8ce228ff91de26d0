package app.player2;

import static org.junit.Assert.assertEquals;

import app.catalog.ChannelItem;
import app.catalog.VariantStats;
import app.storage.StreamHealth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import org.junit.Test;

// Live TV tries a channel's best link first: quality, then what failed lately, the link that
// played well before, and the quality the viewer asked for.
public class VariantRankingTest {

    private static final long NOW = 1_700_000_000_000L;
    private static final ChannelItem SD = new ChannelItem(1L, "SD", 1, false, 0);
    private static final ChannelItem FHD = new ChannelItem(2L, "FHD", 3, false, 1);
    private static final ChannelItem FHD_HEVC = new ChannelItem(3L, "FHD HEVC", 3, false, 2);
    private static final ChannelItem HD_BACKUP = new ChannelItem(4L, "HD backup", 2, true, 3);
    private static final ChannelItem UHD = new ChannelItem(5L, "4K", 4, false, 4);

    private static List<Long> rank(Long preferredId, String quality, boolean uhdDisplay) {
        Map<Long, StreamHealth> health = new HashMap<>();
        // The HEVC link failed a minute ago, three times out of three.
        health.put(3L, new StreamHealth(0, 3, NOW - 60_000, 0, 0, "hevc", false, -1));
        Map<String, Pair<Integer, Integer>> tagCounts = new HashMap<>();
        tagCounts.put("hevc", new Pair<>(0, 4));
        VariantComparator comparator = new VariantComparator(new VariantScorer(new VariantStats(uhdDisplay)), health, NOW, preferredId, tagCounts, quality);
        List<ChannelItem> items = new ArrayList<>(Arrays.asList(SD, FHD, FHD_HEVC, HD_BACKUP, UHD));
        Collections.sort(items, comparator);
        List<Long> ids = new ArrayList<>();
        for (ChannelItem item : items) ids.add(item.id);
        return ids;
    }

    @Test
    public void bestQualityFirstAndRecentFailuresLast() {
        assertEquals(Arrays.asList(2L, 5L, 1L, 4L, 3L), rank(null, "best", false));
        // A 4K screen takes the 4K link first.
        assertEquals(Arrays.asList(5L, 2L, 1L, 4L, 3L), rank(null, "best", true));
    }

    @Test
    public void theLinkThatPlayedWellAndTheAskedQualityMoveUp() {
        assertEquals(Arrays.asList(2L, 1L, 5L, 4L, 3L), rank(1L, "best", false));
        assertEquals(Arrays.asList(1L, 2L, 4L, 5L, 3L), rank(null, "sd", false));
    }
}
