/*
 * Opens LocalStore on db/user.db under the app's files dir before each test and closes its
 * database after, then checks the schema version and the write tasks run through runInTransaction:
 * moving favourites and group channels by clamped offsets, no duplicate group entries, hidden
 * categories and channels per account, the cap on recent channels, and a schema step that reworks
 * health rows. Reads go through the store's query helpers, with CursorReader mapping rows where
 * raw SQL is used.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import app.stream.Pool;

/** The user store (user.db) and the write tasks run on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoreTest {
    private static final long ACC = 3;
    private LocalStore store;

    @Before
    public void open() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db/user.db");
        store = new LocalStore(Pool.open(file.getPath(), false));
    }

    @After
    public void close() {
        store.db.close();
    }

    @Test
    public void schemaReachesTheLastVersionAndReopensWithoutRerunningSteps() {
        // After opening, user_version is 11, the last schema step.
        assertEquals(Long.valueOf(11), store.db.queryLong("PRAGMA user_version"));
        store.db.close();
        // A second open finds version 11 and runs no step (a rerun ALTER TABLE would throw).
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db/user.db");
        // The same file is opened again, so the schema code meets a database already at version
        // 11.
        store = new LocalStore(Pool.open(file.getPath(), false));
        // guide_choice exists and is empty, so the reopen neither failed nor changed data.
        assertEquals(Long.valueOf(0), store.db.queryLong("SELECT COUNT(*) FROM guide_choice"));
    }

    @Test
    public void favouriteMovesByAnOffsetClampedToTheList() {
        store.replaceFavourites(ACC, new java.util.ArrayList(Arrays.asList("a", "b", "c")));
        // From index 2, an offset of -5 would reach -3 and is clamped to 0, giving c, a, b.
        store.db.runInTransaction(new FavouriteSorter(store, ACC, "c", -5));
        assertEquals(Arrays.asList("c", "a", "b"), store.favouriteKeys(ACC));
        // From index 0, an offset of +1 moves c to index 1, giving a, c, b.
        store.db.runInTransaction(new FavouriteSorter(store, ACC, "c", 1));
        assertEquals(Arrays.asList("a", "c", "b"), store.favouriteKeys(ACC));
    }

    @Test
    public void customGroupGetsChannelsInOrderAndMovesThem() {
        // Group 7 is created by raw SQL so the group tasks have an existing group id to write to.
        store.db.execute("INSERT INTO my_group(id, name, sort) VALUES (7, 'Sport', 1)");
        for (String key : Arrays.asList("k1", "k2", "k3")) {
            store.db.runInTransaction(new WriteTask(store, 7, ACC, key, 1));
        }
        // A channel already in the group is not added twice.
        store.db.runInTransaction(new WriteTask(store, 7, ACC, "k1", 1));
        // From index 2, an offset of -2 moves k3 to index 0, giving k3, k1, k2; k1 appears once
        // despite the repeated add.
        store.db.runInTransaction(new ChannelSorter(store, 7, ACC, "k3", -2));
        List keys = store.db.queryList("SELECT fav_key FROM my_group_channel WHERE group_id=7 ORDER BY sort",
                new Object[0], row -> ((CursorReader) row).getStringOrEmpty(0));
        assertEquals(Arrays.asList("k3", "k1", "k2"), keys);
    }

    @Test
    public void hiddenCategoriesAndChannelsAreSetAndCleared() {
        // True hides both categories; the next task with false unhides only uk|sport.
        store.db.runInTransaction(new FormatStatTask(Arrays.asList("uk|news", "uk|sport"), store, ACC, true, 1));
        store.db.runInTransaction(new FormatStatTask(Collections.singletonList("uk|sport"), store, ACC, false, 1));
        assertEquals(Collections.singleton("uk|news"), store.hiddenCategoryKeys(ACC));
        // Hidden keys are per account, so the next account id sees none.
        assertTrue(store.hiddenCategoryKeys(ACC + 1).isEmpty());
        store.setChannelHidden(ACC, "bbc one", true);
        assertEquals(Collections.singleton("bbc one"), store.hiddenChannelKeys(ACC));
    }

    @Test
    public void recentChannelsKeepTheLatestForty() {
        // Timestamps 1000 to 1044 make ch44 the newest; keeping 40 drops ch0 to ch4, so the list
        // runs from ch44 down to ch5.
        for (int i = 0; i < 45; i++) {
            store.db.runInTransaction(new WriteTask(store, ACC, "ch" + i, 1000L + i));
        }
        // The limit 100 is above 40, so the cap of 40 comes from the store, not the query.
        List recent = store.recentChannelKeys(100, ACC);
        assertEquals(40, recent.size());
        assertEquals("ch44", recent.get(0));
        assertEquals("ch5", recent.get(39));
    }

    @Test
    public void freezeResetTakesFreezesBackOutOfFailures() {
        // One success with an 800 ms start, then three failures at 5000, 6000 and 7000, the last
        // two with final argument 1.
        store.db.runInTransaction(new HealthRecordTask(store, ACC, 9, 800));
        store.db.runInTransaction(new HealthFailureRecorder(store, ACC, 9, 5000L, 0));
        store.db.runInTransaction(new HealthFailureRecorder(store, ACC, 9, 6000L, 1));
        store.db.runInTransaction(new HealthFailureRecorder(store, ACC, 9, 7000L, 1));
        // Step 7 is run directly on existing rows; it leaves fail 1 and freeze 0 from the three
        // failures, and keeps last_fail 7000 and avg_start_ms 800.
        store.db.runInTransaction(new SchemaMigration(store, 7));
        List row = store.db.queryList("SELECT ok, fail, freeze, last_fail, avg_start_ms FROM health WHERE account_id=? AND stream_id=9",
                new Object[]{ACC}, r -> {
                    CursorReader c = (CursorReader) r;
                    return Arrays.asList(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getLong(4));
                });
        assertEquals(Arrays.asList(1L, 1L, 0L, 7000L, 800L), row.get(0));
    }
}
