/*
 * Builds a film catalog for account 4 and checks what it returns once read back. A staged database
 * is filled first: categories go through CacheStore, then streams go through CatalogSyncTask
 * inside one transaction. After that the cache is closed, a schema row is written, and the stage
 * is committed. Only the committed file opens as a VodRepository, which is then checked for order,
 * adult filtering and parsed fields.
 */
package app.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.catalog.VodDirectory;
import app.storage.Database;
import app.stream.Pool;
import app.sync.StreamTask;
import kotlin.jvm.internal.Ref;
import okio.Buffer;

/** The VOD file of one account and kind: staged, filled from the provider's lists, committed, read. */
@RunWith(RobolectricTestRunner.class)
public class VodFileTest {

    /**
     * Reduces VodItems to their names so list order can be compared directly.
     */
    private static List names(List items) {
        List out = new ArrayList();
        for (Object i : items) {
            out.add(((VodItem) i).name);
        }
        return out;
    }

    @Test
    public void filmsAreStagedCommittedAndReadPerAccount() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db");
        VodDirectory films = new VodDirectory(dir, new Pool(9), VodKind.MOVIE);
        // Nothing has been committed for this account yet, so there is no repository.
        assertNull(films.open(4));
        Database stage = Pool.open(films.stageFile(4).getPath(), true);
        CacheStore cache = new CacheStore(stage, VodKind.MOVIE);
        cache.category(new Buffer().writeUtf8("[{\"category_id\":\"1\",\"category_name\":\"Action\"},{\"category_id\":\"2\",\"category_name\":\"XXX Adults\"}]"));
        // Stream 11 has a numeric id and a string "added"; stream 12 has the reverse. Both rows
        // are counted.
        String streams = "[{\"stream_id\":11,\"name\":\"Heat (1995)\",\"added\":\"100\",\"rating\":\"7.5\",\"container_extension\":\"mkv\",\"category_id\":\"1\"},"
                + "{\"stream_id\":\"12\",\"name\":\"Late\",\"added\":200,\"category_id\":\"2\"}]";
        Ref.IntRef reported = new Ref.IntRef();
        // The progress callback ignores its arguments.
        kotlin.jvm.functions.Function2 progress = (a, b) -> kotlin.Unit.INSTANCE;
        int count = ((Number) stage.runInTransaction(new CatalogSyncTask(VodKind.MOVIE, new Buffer().writeUtf8(streams), cache, reported, progress, "films"))).intValue();
        assertEquals(2, count);
        cache.close();
        stage.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('schema', ?)", "1");
        films.commit(4, stage);

        VodRepository repo = films.open(4);
        // Newest first: Late (added 200) comes before Heat (added 100).
        assertEquals(Arrays.asList("Late", "Heat (1995)"), names(repo.listRecentExcluding(10, Collections.emptyList())));
        // The adult category is left out when asked.
        List adult = repo.listCategoryIds(Collections.emptySet(), true);
        assertEquals(Collections.singletonList("2"), adult);
        assertEquals(Collections.singletonList("Heat (1995)"), names(repo.listRecentExcluding(10, adult)));
        VodItem heat = repo.findItem(11);
        // The year 1995 comes from the name "Heat (1995)".
        assertEquals("mkv 7.5 1995", heat.ext + " " + heat.rating + " " + heat.year);
        // The commit was for films only, so the series directory for account 4 is still empty.
        assertNull(new VodDirectory(dir, new Pool(9), VodKind.SERIES).open(4));
    }
}
