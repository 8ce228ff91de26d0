package app.guide

import app.catalog.ChannelRecord
import app.network.AppSettings
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears reminders more than three hours past, then (outside VOD mode) offers the first one that starts
 * within the last three minutes or the next thirty seconds.
 */
internal suspend fun ReminderScanCoroutine(activity: MainActivity, channels: List<ChannelRecord>) {
    val now = System.currentTimeMillis() / 1000
    val due = withContext(Dispatchers.IO) {
        AppSettings.reminders(channels.mapNotNull { it.acc }.toSet())
    }
    // Window runs from 180 seconds before now to 30 after; at now=1000 a start of 820 through 1030
    // matches. Picked before archiving, and archived ones are far older.
    val starting = due.firstOrNull { (_, r) -> now - 180 <= r.start && r.start <= now + 30 }
    // Archiving runs even when nothing is starting or in VOD mode, since both returns come later;
    // 3 * 3600 is 10800 seconds.
    due.filter { (_, r) -> r.start < now - 3 * 3600 }.forEach { (id, r) ->
        withContext(Dispatchers.IO) { AppSettings.archiveReminder(id, r) }
    }
    val pick = starting ?: return
    if (activity.mode == ChannelKind.VOD) return
    val (id, r) = pick
    // Marked before the overlay opens, so it counts as shown whether the user watches or
    // dismisses.
    withContext(Dispatchers.IO) { AppSettings.markReminderShown(id, r) }
    activity.focusOverlay()
    activity.overlay.showChoices(
        "⏰ ${r.title} is starting on ${r.channelName}",
        listOf(
            ActionItem("watch", "Watch now"),
            ActionItem("no", "Dismiss"),
        ),
        null,
    ) {
        // Any key but "watch", including Dismiss, changes nothing.
        if (it.key != "watch") return@showChoices
        activity.mode = ChannelKind.TV
        activity.isSearching = false
        activity.groupFilter = "All"
        activity.autoPlay = true
        activity.selectChannel(id)
        activity.play(activity.findRefToken(), r.title)
    }
}
