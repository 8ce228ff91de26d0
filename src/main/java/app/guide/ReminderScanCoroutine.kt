package app.guide

import app.catalog.ChannelRecord
import app.storage.Reminder
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears reminders more than three hours past, then (outside VOD mode) offers the first one that starts
 * within the last three minutes or the next thirty seconds.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun ReminderScanCoroutine(activity: MainActivity, channels: List<ChannelRecord>) {
    val now = System.currentTimeMillis() / 1000
    val due = withContext(Dispatchers.IO) {
        val ids = channels.map { it.acc }.toSet()
        ReminderTask(activity.accounts.filter { it.id in ids }, null, 0).invokeSuspend(Unit) as List<Pair<Long, Reminder>>
    }
    // Window runs from 180 seconds before now to 30 after; at now=1000 a start of 820 through 1030
    // matches. Picked before archiving, and archived ones are far older.
    val starting = due.firstOrNull { (_, r) -> now - 180 <= r.start && r.start <= now + 30 }
    // Archiving runs even when nothing is starting or in VOD mode, since both returns come later;
    // 3 * 3600 is 10800 seconds.
    due.filter { (_, r) -> r.start < now - 3 * 3600 }.forEach { (id, r) ->
        withContext(Dispatchers.IO) { DeleteReminderJob(id, r, null, 0).invokeSuspend(Unit) }
    }
    val pick = starting ?: return
    if (activity.screen == Screen.VOD) return
    val (id, r) = pick
    // Marked before the overlay opens, so it counts as shown whether the user watches or
    // dismisses.
    withContext(Dispatchers.IO) { DeleteReminderJob(id, r, null, 1).invokeSuspend(Unit) }
    activity.focusOverlay()
    activity.overlay.showOptions(
        "⏰ ${r.title} is starting on ${r.channelName}",
        listOf(
            MenuOption("watch", "Watch now", null, null, null, 28),
            MenuOption("no", "Dismiss", null, null, null, 28),
        ),
        null,
    ) {
        // Any key but "watch", including Dismiss, changes nothing.
        if ((it as MenuOption).optionId != "watch") return@showOptions Unit
        activity.screen = Screen.FULL
        activity.isSearching = false
        activity.groupFilter = "All"
        activity.autoPlay = true
        // The pair's id is the reminder's account, not a channel: the channel is the one of that
        // account with the reminder's channel key.
        channels.firstOrNull { it.acc == id && it.favKey == r.channelKey }?.let { activity.playChannel(it, true) }
        Unit
    }
}
