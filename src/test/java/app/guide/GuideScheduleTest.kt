package app.guide

import android.os.Looper
import app.network.AppSettings
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import provider.ProviderServer

/** When the TV guide is due: fresh ones are left alone, old or running-out ones are loaded again. */
@RunWith(RobolectricTestRunner::class)
class GuideScheduleTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000L
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun onlyAnOldOrRunningOutGuideIsLoadedAgain() {
        val provider = ProviderServer(File("stubs/provider/data"))
        try {
            val base = "http://127.0.0.1:" + provider.start(0)
            val id = AppSettings.localStore().saveAccount(Account(0, "Provider", listOf(base), "tv", "secret", "", "", "ts", ""))
            val account = Account(id, "Provider", listOf(base), "tv", "secret", "", "", "ts", "")
            val sync = AppSettings.syncManager()
            sync.refresh(listOf(account), true)
            waitFor { sync.guideJob?.isCompleted == true }
            val prefs = AppSettings.settings().prefs
            // Shifted by 12 hours, the stand-in's guide (to midnight UTC) runs out at noon tomorrow:
            // at any hour today it is fresh, and no request for it goes out at start.
            prefs.edit().putInt("epg_shift_min", 720).apply()
            val guideCalls = provider.hits["/xmltv.php"]!!.get()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor { activity.ready }

            // Older than the refresh period: the guide refresh loads it again, alone.
            val old = System.currentTimeMillis() - 25 * 3_600_000L
            prefs.edit().putLong("epg_sync_$id", old).apply()
            activity.refreshEpg(0L, null)
            waitFor { prefs.getLong("epg_sync_$id", 0L) > old }
            assertEquals(guideCalls + 1, provider.hits["/xmltv.php"]!!.get())

            // The stand-in's guide runs to midnight UTC: due from six hours before its end.
            val midnight = System.currentTimeMillis() / 1000 / 86_400 * 86_400
            prefs.edit().putInt("epg_shift_min", 0).apply()
            assertEquals(emptyList<Account>(), GuideCheck.findStale(listOf(account), activity, midnight + 3_600))
            assertEquals(listOf(id), GuideCheck.findStale(listOf(account), activity, midnight + 19 * 3_600).map { it.id })
        } finally {
            provider.stop()
        }
    }
}
