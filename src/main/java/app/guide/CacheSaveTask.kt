/*
 * Runs a channel search on the IO dispatcher, stores its result in the shared cache map, then
 * hands the updated map to ChannelActionCoroutine.showSearchResults.
 */
package app.guide

import app.sync.ChannelActionCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheSaveTask(
    private val cacheMap: LinkedHashMap<String, Any?>,
    private val source: CatalogApi,
    private val playlistId: String,
    private val caseIndex: Int
) {
    suspend fun run() {
        // caseIndex 0 selects search mode 0 and key "channels"; any other value, such as 3,
        // selects mode 1 and key "progs".
        val ch = ChannelSearchTask(source, playlistId, null, if (caseIndex == 0) 0 else 1)
        cacheMap[if (caseIndex == 0) "channels" else "progs"] = withContext(Dispatchers.IO, ch as (suspend kotlinx.coroutines.CoroutineScope.() -> Any?))
        ChannelActionCoroutine.showSearchResults(cacheMap, source, playlistId, false)
    }
}
