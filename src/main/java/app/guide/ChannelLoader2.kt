package app.guide

import app.catalog.ChannelRecord
import app.storage.GroupRecord
import app.storage.Reminder
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each method casts activity and source to its own types, so callers must pass the pair that
 * method expects or it throws ClassCastException.
 */
class ChannelLoader2(
    private val variant: Int,
    private val activity: Any,
    private val source: Any,
    private val time: Long,
) : suspend (CoroutineScope) -> Unit {
    // Java launches it as a coroutine block: `new ChannelLoader2(activity, source, time, continuation, variant)`,
    // or `(activity, time, reminder, continuation)` for the reminder's channel (variant 0). The
    // continuation argument is the launch's own and is not kept.
    constructor(activity: Any, source: Any, time: Long, continuation: Continuation<*>?, variant: Int) : this(variant, activity, source, time)
    constructor(activity: Any, time: Long, source: Any, continuation: Continuation<*>?) : this(0, activity, source, time)

    /** Variant 0 opens the reminder's channel, 1 deletes a group, any other reloads a browse view's categories. */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> loadChannel()
            1 -> deleteGroup()
            else -> loadRows()
        }
    }

    suspend fun loadChannel() {
        val activity = activity as MainActivity
        val channel: ChannelRecord? = withContext(Dispatchers.IO) {
            activity.channelForReminder(time, source as Reminder)
        }
        if (channel != null) {
            // Switch to Live TV unless the guide or the full-screen player is already showing.
            if (activity.kind != ChannelKind.GUIDE && activity.kind != ChannelKind.FULL) activity.openLive(BrowseTab.LIVE, true)
            activity.openChannel(channel, true)
        }
    }

    suspend fun deleteGroup() {
        val row = source as GroupRecord
        // Deleted on IO before the guide restarts, so the restart no longer sees the group.
        withContext(Dispatchers.IO) { row.delete() }
        val activity = activity as MainActivity
        activity.showToast(2000, "Deleted ${row.name}")
        // Clears pendingId to -1 when it pointed at the deleted row.
        if (activity.pendingId == time) activity.pendingId = -1
        activity.restartGuide(null)
        activity.guideScreen.hideDrawer()
    }

    suspend fun loadRows() {
        val view = activity as HeroBrowseView
        val loaded = withContext(Dispatchers.IO) {
            view.mapEpisodes(source as ArrayList<*>)
        }.first
        view.items = loaded
        // Keep the selection on the same entry if it is still in the new list.
        val match = loaded.firstOrNull { it.key == view.selected?.key }
        if (match != null) view.selected = match
        view.adapter.setItems(loaded)
        // indexOfFirst gives -1 when nothing matches, so maxOf scrolls to the top row.
        val index = loaded.indexOfFirst { it.active && it.itemId == time }
        scrollToPosition(view.rowView, maxOf(0, index))
    }
}
