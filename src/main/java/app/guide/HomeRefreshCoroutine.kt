package app.guide

import android.view.View
import app.sync.TaskContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a screen's rows off the main thread, then shows them. Kind 0: the rows of a [HomeScreen]
 * (TaskContinuation kind 5), taking the focus back when [refresh] is set or the screen's root holds
 * it, showing the selected row's first item in the hero while no card is focused, then the home's
 * pending ready callback. Kind 1: the categories of a [HeroBrowseView] (ChannelFlowCollector), keeping the
 * selected category and its row place when [refresh] is set.
 */
class HomeRefreshCoroutine(
    private val owner: Any,
    private val refresh: Boolean,
    private val accountIds: List<Long>,
    private val kind: Int,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        if (kind == 0) {
            val home = owner as HomeScreen
            val loader = TaskContinuation(home, ArrayList(accountIds), null, 5) as (suspend CoroutineScope.() -> Any?)
            val rows = withContext(Dispatchers.IO, loader) as List<ChannelGroup2>
            // While the screen's root holds the focus (no row could take it yet), the rows take it now.
            home.rows.setChannels(rows, refresh || home.root.isFocused, true)
            // With no rows at all, the welcome text stands in for them.
            if (rows.isEmpty()) home.showWelcome() else home.hideWelcome()
            // A card's menu holds the focus while it is open: the card it was opened from stays the focused one.
            val row = home.rows.visibleGroups.getOrNull(home.rows.selectedIndex)
            val overlay = home.activity.overlay
            val menuCard = (overlay.lastFocused?.get() as? View)?.takeIf { overlay.isOptionPanelShowing() }?.let { row?.list?.findContainingItemView(it) }
            // With no card focused, the hero shows the selected row's first item instead of the placeholder.
            val shown = if (home.rows.scrollView.hasFocus() || menuCard != null) null else home.rows.selection
            if (shown != null) home.bindItem(shown.first as MediaItem, shown.second as String)
            // With a card focused, the hero shows that card's item as just read (the focus staying put, no focus change binds it).
            val position = menuCard?.let { row?.list?.getChildAdapterPosition(it) }
            val focused = row?.let { (it.adapter.items as List<*>).getOrNull(position ?: FocusHelper.getFocusedPosition(it.list)) }
            if (shown == null && focused != null) home.rows.showItem(focused as MediaItem, row.label)
            home.pendingRow?.invoke()
            return
        }
        val view = owner as HeroBrowseView
        view.loading = true
        val loader = ChannelFlowCollector(view, ArrayList(accountIds), null, 0) as (suspend CoroutineScope.() -> Any?)
        val (rows, anything) = withContext(Dispatchers.IO, loader) as Pair<List<TrackOption>, Boolean>
        view.loading = false
        // Read with no entries: the page waits for the refresh to bring them, the refresh's line under its title meanwhile.
        if (!anything && !view.pendingRestore) {
            view.pendingRestore = true
            view.footerView.text = app.views.ViewUtils.describeSync(app.network.AppSettings.syncManager().updates.value)
        }
        view.categories = rows
        // The entry shown is the same entry among the rows just read (new objects), so it keeps its ● there; one whose
        // list is still loading stays, as ListLoader checks it.
        if (view.loadJob?.isActive != true) view.selected = view.selected?.let { old -> rows.firstOrNull { it.id == old.id } } ?: view.selected
        view.categoryAdapter.setItems(rows)
        if (!anything) return
        val kept = if (refresh) view.selected?.let { old -> rows.firstOrNull { it.id == old.id } } else null
        // At the start (nothing selected yet) the first entry is shown, the one the focus comes to; a reload leaves the one shown.
        val first = kept ?: rows.firstOrNull()?.takeIf { view.selected == null } ?: return
        view.selectItem(first, false, if (kept != null) view.rowPosition else 0)
    }
}
