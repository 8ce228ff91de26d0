package app.sync

import android.view.View
import app.guide.CatalogApi
import app.guide.ChannelGroup2
import app.guide.IndexedItem

/**
 * Shows on the search page the result rows gathered so far for the query [key]. Each entry of
 * [results] ("shows", "movies", "channels", "progs", as CatalogApi.ROW_KEYS) is an IndexedItem,
 * a row and the score of its best match, or is missing while that search still runs. Results for
 * a query that is no longer the one typed are dropped. Rows with items are shown best score
 * first; equal scores keep the ROW_KEYS order. Once all four searches have answered, the spinner
 * goes and the status line gives the number of results, or says that nothing was found.
 * [focus] moves the focus to the results.
 */
fun showSearchResults(results: LinkedHashMap<String, Any?>, api: CatalogApi, key: String, focus: Boolean) {
    if (key != api._query) return
    val found = CatalogApi.ROW_KEYS.mapNotNull { results[it] as? IndexedItem }
        .filter { (it.item.items as? List<*>)?.isNotEmpty() == true }
        .sortedByDescending { it.index }
    val rows: List<ChannelGroup2> = found.map { it.item }
    api.carousel.setChannels(rows, false, true)
    // Until the focus is in the results, the column shows its first (best) row at the top, and ▼ from the box goes there.
    if (!api.carousel.view.hasFocus()) api.carousel.selectedIndex = 0
    if (CatalogApi.ROW_KEYS.all { results.containsKey(it) }) {
        api.searching = false
        api.spinner.visibility = View.GONE
        val count = rows.sumOf { (it.items as List<*>).size }
        api.statusView.text = if (count == 0) "Nothing found for \u201c$key\u201d" else "$count results for \u201c$key\u201d"
    }
    if (focus && rows.isNotEmpty()) api.carousel.selectFirst()
}
