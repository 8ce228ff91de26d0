/*
 * Loads one catalog list on the IO dispatcher and stores it under "movies" when kind is 0, or
 * under "shows" for any other kind. It then passes the updated map to showSearchResults.
 */
package app.guide

import app.sync.showSearchResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCatalog(
    results: LinkedHashMap<String, Any?>,
    api: CatalogApi,
    channels: ArrayList<*>,
    key: String,
    kind: Int,
) {
    if (kind == 0) {
        results["movies"] = withContext(Dispatchers.IO) { api.load(channels, key, 0) }
    } else {
        results["shows"] = withContext(Dispatchers.IO) { api.load(channels, key, 1) }
    }
    showSearchResults(results, api, key, false)
}
