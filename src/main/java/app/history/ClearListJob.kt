package app.history

import app.guide.MenuItem
import app.guide.SettingsScreen
import app.network.AppSettings
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears the watch history of the current playlist: every film and episode position it kept, its
 * Recent channels and the recently watched list; then the settings row at index says so.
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
            // The film and episode positions and the Recent channels (RowDeleter kind 0).
            store.db.runInTransaction(app.storage.RowDeleter(0, account.id, store))
        }
        recent.clear()
        screen.itemAdapter.updateItem(index, MenuItem(item.key, item.title, item.subtitle, "Cleared ✓", false, item.run))
    }
}
