/*
 * Runs ContentTask, WatchlistProgressTask and RowDeleter through the shared store's
 * runInTransaction and checks their Boolean results and the rows they leave. ContentTask's first
 * argument picks what it toggles, 0 for favourites and 1 for reminders, and each toggle returns
 * TRUE when it adds and FALSE when it removes. Progress rows are inserted with raw SQL and read
 * back through recentProgress and progressByKeys.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Favourites, reminders, My List and clearing history, as the screens run them. */
@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {
    private static final long ACC = 5;
    private LocalStore store;

    /**
     * The store is the shared one from AppSettings.localStore, not a new one, and no step closes
     * it.
     */
    @Before
    public void open() {
        // The store App opened on db/user.db, as the screens use it.
        store = app.network.AppSettings.localStore();
    }

    @Test
    public void favouriteToggleAddsAtTheEndAndRemoves() {
        // Each new key is appended, so a then b keeps that order.
        assertEquals(Boolean.TRUE, store.db.runInTransaction(new ContentTask(0, ACC, store, "a")));
        assertEquals(Boolean.TRUE, store.db.runInTransaction(new ContentTask(0, ACC, store, "b")));
        assertEquals(Arrays.asList("a", "b"), store.favouriteKeys(ACC));
        // A second toggle of a removes it and returns FALSE, leaving b.
        assertEquals(Boolean.FALSE, store.db.runInTransaction(new ContentTask(0, ACC, store, "a")));
        assertEquals(Collections.singletonList("b"), store.favouriteKeys(ACC));
    }

    @Test
    public void reminderToggleIsPerProgrammeStart() {
        // Two reminders share key and channel but start at 100 and 200, so they are separate rows.
        assertEquals(Boolean.TRUE, store.db.runInTransaction(new ContentTask(1, ACC, store, new Reminder(100, "k", "BBC", "News"))));
        assertEquals(Boolean.TRUE, store.db.runInTransaction(new ContentTask(1, ACC, store, new Reminder(200, "k", "BBC", "Film"))));
        // Toggling the start-100 reminder again removes only that row, so one reminder remains,
        // starting at 200.
        assertEquals(Boolean.FALSE, store.db.runInTransaction(new ContentTask(1, ACC, store, new Reminder(100, "k", "BBC", "News"))));
        assertEquals(Long.valueOf(200), store.db.queryLong("SELECT start FROM reminder WHERE account_id=?", ACC));
    }

    @Test
    public void myListToggleAndContinueWatchingAndClearHistory() {
        // Adding m:7 returns TRUE and it becomes the first watchlist entry; the same call again
        // removes it.
        assertEquals(Boolean.TRUE, store.db.runInTransaction(new WatchlistProgressTask(store, ACC, "m:7", "Film", "p.jpg")));
        assertEquals("m:7", ((WatchlistEntry) store.watchlist(ACC).get(0)).key);
        assertEquals(Boolean.FALSE, store.db.runInTransaction(new WatchlistProgressTask(store, ACC, "m:7", "Film", "p.jpg")));
        assertTrue(store.watchlist(ACC).isEmpty());

        // The updated values 1 and 2 make e:2 the newest row.
        store.db.execute("INSERT INTO progress(account_id, key, position, duration, updated, title) VALUES (?,?,?,?,?,?)", ACC, "m:1", 1000, 9000, 1, "Old");
        store.db.execute("INSERT INTO progress(account_id, key, position, duration, updated, title, series_id, season, episode) VALUES (?,?,?,?,?,?,?,?,?)", ACC, "e:2", 5000, 9000, 2, "Ep", 40, 1, 3);
        PlaybackProgress newest = (PlaybackProgress) store.recentProgress(ACC).get(0);
        // The newest row carries its series, season and episode, and acc holds account 5.
        assertEquals("e:2 40 1 3 5", newest.key + " " + newest.seriesId + " " + newest.season + " " + newest.episode + " " + newest.acc);
        // Only keys with a progress row come back, so m:9 is absent.
        assertEquals(Collections.singleton("m:1"), store.progressByKeys(ACC, Arrays.asList("m:1", "m:9")).keySet());

        // RowDeleter with kind 0 removes the account's viewing progress, so recentProgress is
        // empty.
        store.db.runInTransaction(new RowDeleter(0, ACC, store));
        assertTrue(store.recentProgress(ACC).isEmpty());
    }
}
