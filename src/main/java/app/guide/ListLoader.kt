package app.guide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Fills one tab's list and moves the cursor to [index], clamped to the list. An empty list shows the tab's
 * label and a hint; otherwise the row under the cursor is bound to the detail view, and with [focusFirst]
 * the list is centred on it.
 */
internal class ListLoader(
    private val host: HeroBrowseView,
    private val tab: TrackOption,
    private val index: Int,
    private val focusFirst: Boolean,
) {
    suspend fun apply() {
        @Suppress("UNCHECKED_CAST")
        val rows = withContext(Dispatchers.IO) { tab.action.invoke() as List<MediaItem> }
        // The tab stops being current while this loads — a late answer for a tab the user has left has to
        // touch nothing, or the screen they moved to fills with the one they moved away from.
        if (host.selected !== tab) return
        host.gridLayout.spanCount = if (tab.enabled) 3 else 4
        // Only enabled tabs get the footer.
        host.tileAdapter.hasFooter = tab.enabled
        // The same row can arrive twice; keep the first of each
        val shown = rows.distinctBy { it.getSubtitle() }
        host.tileAdapter.items = shown
        host.tileAdapter.notifyDataSetChanged()
        // The max keeps the range valid: an empty list gives 0..0 instead of 0..-1, which coerceIn
        // rejects. With 3 rows, index 7 becomes 2.
        val target = index.coerceIn(0, max(0, shown.size - 1))
        host.rowPosition = target
        host.rowList.scrollToPosition(target)
        if (rows.isEmpty()) {
            host.metaView.setText("")
            host.titleView.setText(tab.label)
            host.plotView.setText(when (tab.id) {
                "cw" -> "Films and episodes you start will appear here."
                "films", "series",
                "list" -> "Hold OK on any film or series to add it to My List."
                "channels" -> "Hold OK on a channel in the TV guide to add it to your favourites."
                else -> "Nothing here yet."
            })
        } else {
            host.bindDetail(shown[target], true)
            // Without focusFirst the list only scrolls to the row.
            if (focusFirst) FocusHelper.centerItem(host.rowList, target)
        }
    }
}
