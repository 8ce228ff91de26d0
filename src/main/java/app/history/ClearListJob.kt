package app.history

import app.guide.MenuItem
import app.guide.SettingsScreen
import app.network.AppSettings
import app.storage.PlaybackProgress
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears the watch history of the current playlist: every film and episode position it kept, and
 * the recently watched list; then the settings row at index says so.
 */
class ClearListJob(
    private val screen: SettingsScreen,
    private val index: Int,
    private val item: MenuItem,
    private val recent: MutableList<*>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val account = screen.activity.currentAccount ?: return
        withContext(Dispatchers.IO) {
            val store = AppSettings.localStore()
            for (entry in store.recentProgress(account.id)) {
                store.deleteProgress(account.id, (entry as PlaybackProgress).key)
            }
        }
        recent.clear()
        screen.itemAdapter.updateItem(index, MenuItem(item.key, item.title, item.subtitle, "Cleared ✓", false, item.run))
    }
}
