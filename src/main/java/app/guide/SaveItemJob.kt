package app.guide

import app.model.GuideItem
import app.model.ItemDetails
import app.network.AppSettings
import app.player2.VodSource
import app.storage.PlaybackProgress
import app.storage.WatchlistProgressTask
import app.xtream.Account
import kotlinx.coroutines.CoroutineScope

/**
 * Marks an episode of a series watched (the entry "watched": its progress is saved as played to the
 * end) or unwatched (its progress is deleted), and updates the detail panel's progress to match.
 * [profile] names the profile the menu was opened for; the progress rows belong to the account.
 */
class SaveItemJob(
    private val profile: String?,
    private val episode: GuideItem,
    private val series: ItemDetails,
    private val account: Account?,
    private val panel: DetailPanel,
    private val entry: MenuEntry,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val account = account ?: return Unit
        val key = "e:" + episode.id
        val store = AppSettings.localStore()
        if (entry.optionId == "watched") {
            // An episode without a known length is saved one second long, so it still counts as finished.
            val durationMs = (episode.durationSec?.takeIf { it > 0 } ?: 1) * 1000L
            val source = VodSource(
                key, episode.title, series.name, episode.image ?: series.image, null, null,
                series.id, episode.season, episode.number, durationMs, 0L, 0,
            )
            store.db.runInTransaction(WatchlistProgressTask(durationMs, account, key, durationMs, source))
            panel.progress = panel.progress + (key to PlaybackProgress(
                key, durationMs, durationMs, System.currentTimeMillis(), episode.title, source.image,
                series.id, episode.season, episode.number, account.id,
            ))
        } else {
            store.deleteProgress(account.id, key)
            panel.progress = panel.progress - key
        }
        return Unit
    }
}
