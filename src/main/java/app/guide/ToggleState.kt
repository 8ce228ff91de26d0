package app.guide

import app.storage.LocalStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleState(private val store: LocalStore, private val id: Long, private val name: String, private val enabled: Boolean,
    private val settings: PlayerState) {
    suspend fun toggle() {
        // Writes the opposite of the state given at construction, so calling twice writes the same
        // value again.
        store.setChannelHidden(id, name, !enabled)
        withContext(Dispatchers.Main) {
            settings.refreshItems()
        }
    }
}
