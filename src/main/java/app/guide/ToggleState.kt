package app.guide

import app.storage.LocalStore
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleState(private val store: LocalStore, private val id: Long, private val name: String, private val enabled: Boolean,
    private val settings: SettingsScreen, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /** Launched as a coroutine block (the continuation argument is the launcher's, unused). */
    override suspend fun invoke(scope: CoroutineScope) = toggle()

    suspend fun toggle() {
        // Writes the opposite of the state given at construction, so calling twice writes the same
        // value again.
        store.setChannelHidden(id, name, !enabled)
        withContext(Dispatchers.Main) {
            // The channel lists are read again when the sub-page closes (restoreSelection).
            settings.reloadPending = true
            settings.refreshItems()
        }
    }
}
