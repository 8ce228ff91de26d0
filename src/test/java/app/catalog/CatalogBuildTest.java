/*
 * Checks the live catalogue build under Robolectric. Before each test, fill writes two categories
 * and six live streams into catalog_1.build.db through CatalogWriter. Most tests then run
 * CatalogMergeTask inside the database's transaction and read the channel, stream, category and
 * meta tables back through rows as space-joined strings. The last test calls the task's other
 * constructor on its own to check the locked-group rule. close shuts the database after each test.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.storage.CursorReader;
import app.storage.Database;
import app.stream.Pool;
import app.xtream.Category;
import app.xtream.LiveStream;

/** The live catalogue build: fill a build file, then merge its streams into channels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CatalogBuildTest {
    private Database db;

    @Before
    public void fill() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db/catalog_1.build.db");
        db = Pool.open(file.getPath(), true);
        CatalogWriter writer = new CatalogWriter(db);
        // The two category names use different separators, "|" and ":". The merge test expects
        // both to come out as "UK | …", with the keys uk|news and uk|sport.
        writer.addChannel(new Category("10", "UK | News"));
        writer.addChannel(new Category("11", "UK: Sport"));
        // The last constructor argument turns up as the channel's archive_days: stream 2's 3 is
        // the archive that the merged BBC One channel reports, while streams 1 and 3 give 0.
        // Stream 1 alone carries the epg id, and stream 2 alone carries the logo.
        writer.addStream(new LiveStream(1, 1, "UK: BBC One SD", null, "bbc1.uk", Arrays.asList("10"), 0));
        writer.addStream(new LiveStream(2, 2, "UK: BBC One FHD", "logo.png", null, Arrays.asList("10"), 3));
        writer.addStream(new LiveStream(3, 3, "UK: BBC One 4K", null, null, Arrays.asList("10"), 0));
        // The merge drops this separator-style name, so stream 4 ends up with no stream row.
        writer.addStream(new LiveStream(4, 4, "===== SPORT =====", null, null, Arrays.asList("11"), 0));
        writer.addStream(new LiveStream(5, 5, "UK: Sky Sports", null, null, Arrays.asList("11"), 0));
        // An empty category list sends this stream's channel to the Uncategorised merged category.
        writer.addStream(new LiveStream(6, 6, "Loose Channel", null, null, Collections.emptyList(), 0));
        // Writing ends here in the fixture, so every test merges the same six streams.
        writer.close();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Runs the query with no arguments and joins each row's columns with single spaces. A null
     * column comes back from getStringOrNull as null, which StringBuilder appends as the text
     * "null"; hence the nulls in the expected rows.
     */
    private List rows(String sql) {
        return db.queryList(sql, new Object[0], r -> {
            CursorReader c = (CursorReader) r;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.cursor.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : " ").append(c.getStringOrNull(i));
            }
            return sb.toString();
        });
    }

    @Test
    public void mergeJoinsVariantsIntoOneChannelLedByTheBestShownQuality() {
        // Merging is on and ChannelInfo has no 4K. The expected BBC One row has num 1, the fav_key
        // uk|bbc one, the name without its "UK: " prefix and quality word, quality 3 and 3
        // variants.
        db.runInTransaction(new CatalogMergeTask(db, true, new ChannelInfo(false)));
        // The separator entry is dropped; the three BBC One variants make one channel, led by the
        // FHD stream (4K does not lead on a display without 4K), with the logo, epg id and
        // archive found on the variants; channels are numbered in sort order.
        assertEquals(Arrays.asList(
                "1 uk|bbc one BBC One logo.png bbc1.uk 3 3 3",
                "2 uk|sky sports Sky Sports null null 0 0 1",
                "3 loose channel Loose Channel null null 0 0 1"),
                rows("SELECT num, fav_key, name, icon, epg_id, archive_days, quality, variants FROM channel ORDER BY sort"));
        // Channel ids follow the group keys ("loose channel" first); stream 4 was never written.
        assertEquals(Arrays.asList("1 2", "2 2", "3 2", "5 3", "6 1"),
                rows("SELECT stream_id, channel_id FROM stream ORDER BY stream_id"));
        // Categories become merged categories; the channel with none goes to "Uncategorised".
        assertEquals(Arrays.asList("uk|news UK | News 1", "uk|sport UK | Sport 1", "uncategorised Uncategorised 1"),
                rows("SELECT m.hkey, m.name, COUNT(*) FROM mcat m JOIN mcat_channel mc ON mc.mcat_id = m.id GROUP BY m.id ORDER BY m.sort"));
        // The merge also leaves a schema entry in meta, and this pins its value.
        assertEquals("3", db.queryString("SELECT v FROM meta WHERE k='schema'"));
    }

    @Test
    public void withoutMergeEachStreamIsItsOwnChannelAnd4kLeadsOnA4kDisplay() {
        // With merging off and a 4K display, each written stream becomes its own channel. That
        // makes five, because the separator is still dropped, and meta records merge as "0".
        db.runInTransaction(new CatalogMergeTask(db, false, new ChannelInfo(true)));
        assertEquals(Long.valueOf(5), db.queryLong("SELECT COUNT(*) FROM channel"));
        assertEquals("0", db.queryString("SELECT v FROM meta WHERE k='merge'"));

        // Merging again on the same file replaces the earlier channels. The BBC One channel now
        // has quality 4, the 4K variant's, because this display has 4K.
        db.runInTransaction(new CatalogMergeTask(db, true, new ChannelInfo(true)));
        assertEquals("BBC One 4", rows("SELECT name, quality FROM channel WHERE fav_key='uk|bbc one'").get(0));
    }

    @Test
    public void lockedGroupTestLooksUpTheCategoryKeyOfItsOwnAccount() {
        // Account 1 has uk|news locked. The same key in a summary from account 2 does not count as
        // locked, unless the task's first flag is true, in which case invoke answers true anyway.
        java.util.LinkedHashMap locked = new java.util.LinkedHashMap();
        locked.put(1L, Collections.singleton("uk|news"));
        CategorySummary news = new CategorySummary(1, "uk|news", "News", 3, 1);
        CategorySummary otherAccount = new CategorySummary(2, "uk|news", "News", 3, 2);
        assertEquals(true, new CatalogMergeTask(false, locked, news).invoke());
        assertEquals(false, new CatalogMergeTask(false, locked, otherAccount).invoke());
        assertEquals(true, new CatalogMergeTask(true, locked, otherAccount).invoke());
    }
}
