/*
 * Builds one merged catalogue for account 2 through a CatalogStore, publishes it, and queries it
 * through the ChannelDao that openCatalog returns. The queries cover visible channels under a set
 * of hidden category keys, their count, lookups by fav key and a name search. openCatalog answers
 * null until a build has been published.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.Database;
import app.stream.Pool;
import app.xtream.Category;
import app.xtream.LiveStream;

/** Publishing a built catalogue file per account and the channel queries on it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogStoreTest {

    private static List names(List channels) {
        List out = new ArrayList();
        for (Object c : channels) {
            out.add(((ChannelRecord) c).name);
        }
        return out;
    }

    @Test
    public void publishedCatalogueAnswersChannelQueriesAndHidesCategories() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db");
        CatalogStore catalogs = new CatalogStore(dir, new Pool(9));
        // Nothing has been published for account 2 yet, so there is no catalogue to open.
        assertNull(catalogs.openCatalog(2));
        Database build = Pool.open(catalogs.buildFile(2).getPath(), true);
        CatalogWriter writer = new CatalogWriter(build);
        writer.addChannel(new Category("1", "News"));
        writer.addChannel(new Category("2", "Sport"));
        writer.addStream(new LiveStream(10, 1, "BBC News", null, null, Arrays.asList("1"), 0));
        writer.addStream(new LiveStream(11, 2, "Sky Sports F1", null, null, Arrays.asList("2"), 0));
        // Sky News is the only stream listed in two categories.
        writer.addStream(new LiveStream(12, 3, "Sky News", null, null, Arrays.asList("1", "2"), 0));
        writer.close();
        // The merge runs on the build file before it is published, so the published catalogue
        // holds merged channels.
        build.runInTransaction(new CatalogMergeTask(build, true, new ChannelInfo(false)));
        catalogs.publishBuild(2, build);

        ChannelDao dao = catalogs.openCatalog(2);
        assertEquals(Arrays.asList("BBC News", "Sky Sports F1", "Sky News"), names(dao.getVisibleChannels(Collections.emptySet())));
        // Hiding "sport" keeps Sky News, which is also in News.
        HashSet hidden = new HashSet(Collections.singleton("sport"));
        assertEquals(Arrays.asList("BBC News", "Sky News"), names(dao.getVisibleChannels(hidden)));
        // The count uses the same hidden set as the list: two channels.
        assertEquals(2, dao.countChannels(hidden));
        ChannelRecord sky = dao.findChannelByFavKey("sky news");
        // The id carries the account, 2, in its upper 32 bits. With a low half of 5 the id would
        // be (2 << 32) | 5; any other high bits fail the check.
        assertEquals((2L << 32) | sky.id & 0xffffffffL, sky.id);
        // Results follow the order of the keys asked for, and the unknown key nope yields nothing.
        assertEquals(Arrays.asList("Sky News", "BBC News"), names(dao.getChannelsByFavKeys(Arrays.asList("sky news", "nope", "bbc news"))));
        // The lowercase query matches the capitalised names, in the channels' listing order.
        assertEquals(Arrays.asList("Sky Sports F1", "Sky News"), names(dao.searchChannels("sky")));
    }
}
