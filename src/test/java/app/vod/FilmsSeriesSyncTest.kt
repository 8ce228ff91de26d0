/*
 * Checks that the app's sync manager loads a provider's films and series and, on later non-forced
 * runs, reloads only the parts whose stored sync time is old. runAndWait starts a refresh and
 * polls until the guide job completes, idling the main looper between checks, then requires the
 * published state to be SyncIdle. The account uses id 7, whose per-part sync times live under
 * vod_sync_movie_7, vod_sync_series_7 and cat_sync_7.
 */
package app.vod

import android.os.Looper
import app.network.AppSettings
import app.sync.SyncIdle
import app.sync.SyncManager
import app.xtream.Account
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import provider.ProviderServer

/** Films and series through the app's sync manager, and the due-time rule that refreshes only what is old. */
@RunWith(RobolectricTestRunner::class)
class FilmsSeriesSyncTest {

    /**
     * Polls for at most 30 seconds; if guideJob is null or unfinished when time runs out, the
     * assertion fails with the last state as its message.
     */
    private fun SyncManager.runAndWait(account: Account, force: Boolean) {
        refresh(listOf(account), force)
        val end = System.currentTimeMillis() + 30_000L
        while (guideJob?.isCompleted != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(updates.value.toString(), guideJob?.isCompleted == true && updates.value is SyncIdle)
    }

    @Test
    fun filmsAndSeriesAreLoadedAndOnlyTheOldPartIsLoadedAgain() {
        val provider = ProviderServer(File("stubs/provider/data"))
        val account = Account(7, "Provider", listOf("http://127.0.0.1:" + provider.start(0)), "tv", "secret", "", "", "ts", "")
        val sync = AppSettings.syncManager()
        val prefs = AppSettings.settings().prefs
        try {
            sync.runAndWait(account, true)
            val vod = AppSettings.vodRepository()
            // The provider's data holds three films and two series for this account.
            assertEquals(3L, vod.movieDirs.open(7)!!.db.queryLong("SELECT COUNT(*) FROM item"))
            assertEquals(2L, vod.seriesDirs.open(7)!!.db.queryLong("SELECT COUNT(*) FROM item"))

            // Nothing is due right after: no request reaches the provider.
            val calls = provider.hits["/player_api.php"]!!.get()
            sync.runAndWait(account, false)
            assertEquals(calls, provider.hits["/player_api.php"]!!.get())

            // Series older than the refresh period: they alone are loaded again.
            val old = System.currentTimeMillis() - 25 * 3_600_000L
            // Only the series time is moved 25 hours back; the film and channel times staying
            // unchanged show those parts were skipped.
            prefs.edit().putLong("vod_sync_series_7", old).apply()
            val films = prefs.getLong("vod_sync_movie_7", 0L)
            val channels = prefs.getLong("cat_sync_7", 0L)
            sync.runAndWait(account, false)
            assertTrue(prefs.getLong("vod_sync_series_7", 0L) > old)
            assertEquals(films, prefs.getLong("vod_sync_movie_7", 0L))
            assertEquals(channels, prefs.getLong("cat_sync_7", 0L))
        } finally {
            provider.stop()
        }
    }
}
