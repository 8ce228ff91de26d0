package app.sync

import app.catalog.CatalogStore
import app.storage.LocalStore
import app.xtream.Account
import app.xtream.XtreamClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * What the sync jobs (guide, merge, stream loading) use of [SyncManager]: its stores and settings,
 * a client per account, and the progress it publishes.
 */
interface Client {
    val scope: CoroutineScope
    val lock: Mutex
    val prefs: SettingsStore
    val database: LocalStore
    val repository: CatalogStore
    /** The programme guides. */
    val api: app.epg.EpgStore
    val refreshCount: MutableStateFlow<Int>

    fun stateFor(account: Account): XtreamClient

    fun sendStatus(what: String, detail: String)

    fun guideUrl(account: Account): String?
}
