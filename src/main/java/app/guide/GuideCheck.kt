package app.guide

import app.network.AppSettings
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity

/** Which accounts' TV guides are due a refresh. */
object GuideCheck {
    /** Hours before its end that a guide counts as running out. */
    private const val RUNNING_OUT_SECONDS = 6 * 3600L

    /**
     * The accounts of [list] whose guide is due: never loaded, older than the refresh period (the
     * same rule as the catalogue's, SyncManager.isStale), or with no programmes past [now] plus
     * six hours.
     */
    @JvmStatic
    fun findStale(list: List<*>, activity: MainActivity, now: Long): List<Account> {
        val sync = AppSettings.syncManager()
        val prefs = AppSettings.settings().prefs
        val shift = prefs.getInt("epg_shift_min", 0) * 60L
        return list.filterIsInstance<Account>().filter { account ->
            val guide = sync.api.openGuide(account.id, shift)
            val lastSync = prefs.getLong("epg_sync_${account.id}", 0L)
            if (sync.isStale(lastSync, guide != null)) return@filter true
            // A guide whose last programme ends soon is due even within the period.
            val lastEnd = guide?.database?.queryLong("SELECT MAX(stop) FROM prog")
            guide != null && (lastEnd == null || lastEnd + guide.timeOffset < now + RUNNING_OUT_SECONDS)
        }
    }
}
