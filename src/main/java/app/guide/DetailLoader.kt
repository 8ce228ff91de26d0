package app.guide

import android.util.Log
import app.network.AppSettings
import app.vod.VodItem
import app.vod.VodKind
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Fills [DetailPanel] for an item: the list flag, then for a series its seasons and episodes, for a film
 * its provider fields and trailer. When [autoFocus] it also moves focus to the first action chip.
 */
internal class DetailLoader(
    private val host: DetailPanel,
    private val item: VodItem,
    private val autoFocus: Boolean,
    private val account: Account,
) {
    suspend fun loadDetail() {
        // Read on the IO dispatcher before either branch, so the flag is set ahead of every
        // rebuildActions call below.
        val inList = withContext(Dispatchers.IO) { AppSettings.vodRepository().isInMyList(account, item) }
        if (host.item !== item) return
        host.inList = inList
        if (item.kind != VodKind.MOVIE) {
            val info = AppSettings.vodRepository().getSeriesInfo(account, item.id)
            // If the user moved to another item meanwhile, this is that item's data, not the one on screen
            if (host.item !== item) return
            // A null result leaves series and both adapters untouched and keeps the item's own
            // plot, with a retry hint appended.
            if (info == null) {
                host.overview.setText((item.plot ?: "") + "\n\nCouldn't load the episodes. Press Back and try again.")
                return
            }
            host.series = info
            Log.i("Detail", "series ${item.id}: trailer from provider ${info.trailer ?: "none"}")
            host.overview.setText(info.plot ?: item.plot ?: "")
            host.tags.setText(info.cast?.let { "Cast: $it" } ?: "")
            info.backdrop?.let { host.loadPoster(it, highQuality = false) }
            // The provider listed every episode in every season; load the state of all of them at once
            val keys = info.seasons.values.flatten().map { "e:" + it.id }
            val episodeProgress = withContext(Dispatchers.IO) { AppSettings.vodRepository().loadEpisodeProgress(account, keys) }
            if (host.item !== item) return
            host.progress = episodeProgress
            // Each season renders from a slice of the map already in memory
            val watched = host.pickEpisode()
            // Take the season of the episode pickEpisode returns, else the first key above 0 in
            // map order, else any first key, else 1 when there are no seasons.
            host.selectedSeason = watched?.season
                ?: info.seasons.keys.firstOrNull { it > 0 }
                ?: info.seasons.keys.firstOrNull()
                ?: 1
            // Only the season strip is sorted; the fallback above follows map order.
            host.seasonAdapter.items = info.seasons.keys.sorted()
            host.seasonAdapter.notifyDataSetChanged()
            host.episodeAdapter.items = info.seasons[host.selectedSeason] ?: emptyList<app.vod.Episode>()
            host.episodeAdapter.notifyDataSetChanged()
            host.rebuildActions()
            if (autoFocus) host.chips.getChildAt(0)?.requestFocus()
            if (watched != null) {
                // indexOf gives -1 when the episode isn't in that season's list; max turns that
                // into the top row.
                host.episodeGrid.scrollToPosition(max(0, (info.seasons[host.selectedSeason] ?: emptyList()).indexOf(watched)))
            }
        } else {
            // Progress and chips come before the info call, so the actions work even when
            // getMovieInfo returns null and loading stops.
            val movieProgress = withContext(Dispatchers.IO) { AppSettings.vodRepository().loadMovieProgress(account, item) }
            if (host.item !== item) return
            host.progress = movieProgress
            host.rebuildActions()
            if (autoFocus) host.chips.getChildAt(0)?.requestFocus()
            val info = AppSettings.vodRepository().getMovieInfo(account, item.id) ?: return
            // The provider's trailer, logged so a provider without one shows up in the log
            val trailer = info.trailer
            // The user may have moved to another item while this loaded
            if (host.item !== item) return
            host.movie = info
            Log.i("Detail", "film ${item.id}: trailer from provider ${trailer ?: "none"}")
            if (trailer != null) host.refreshActions()
            // Don't strip the plot we already have when the provider's call came back without one
            host.overview.setText(info.plot ?: item.plot ?: "")
            host.meta.setText(listOfNotNull(info.year ?: item.year?.toString(),
                info.durationSec?.let { "${it / 3600}h ${(it % 3600) / 60}m".removePrefix("0h ") },
                (info.rating ?: item.rating).takeIf { it > 0 }?.let { "★ %.1f".format(it) }, info.genre).joinToString("   ·   "))
            host.tags.setText(listOfNotNull(info.director?.let { "Director: $it" },
                info.cast?.let { "Cast: $it" }).joinToString("\n"))
            info.backdrop?.let { host.loadPoster(it, highQuality = false) }
        }
    }
}

/**
 * Re-checks the connection for [account]. When the provider hands back different credentials, the account
 * is saved with them and replaced in the activity's copies. Returns whether the connection is usable.
 */
internal suspend fun refreshAccount(account: Account, activity: MainActivity): Boolean {
    // M3U accounts skip the check and always count as usable.
    if (account.hasM3uUrl) return true
    val client = AppSettings.clients().forAccount(account)
    val port = client.server.port
    val r = withContext(Dispatchers.IO) { client.testConnection(port, 5000L) }
    // Without overrides nothing is saved and the test result is returned as is.
    val fixed = client.pendingOverrides() ?: return r
    val updated = account.copy(username = fixed.first, password = fixed.second)
    withContext(Dispatchers.IO) { AppSettings.localStore().saveAccount(updated) }
    val current = activity.currentAccount
    // Both the current account and the list entry are swapped by id, so later reads use the new
    // credentials.
    if (current != null && current.id == updated.id) activity.currentAccount = updated
    activity.accounts = activity.accounts.map { if (it.id == updated.id) updated else it }
    return r
}
