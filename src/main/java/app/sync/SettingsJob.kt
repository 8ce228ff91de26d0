package app.sync

import app.guide.SettingsScreen
import app.network.AppSettings
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A settings job launched on the settings screen's scope. Kind 5 moves Premium away: it frees this
 * TV's place on the licence at the licence server, then says how that went and rebuilds the rows.
 */
class SettingsJob(private val screen: SettingsScreen, completion: Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // null is success; anything else is the message to show.
        val error = withContext(Dispatchers.IO) {
            runCatching { AppSettings.licence().release() }.getOrElse { it.message ?: "No connection to the licence server" }
        }
        screen.activity.showToast(4000L, error ?: "Premium is free for another TV. This TV is back on Free.")
        screen.refreshItems()
    }
}
