package app.guide

import app.xtream.Account
import app.catalog.ChannelRecord
import com.jaltavio.app.ui.MainActivity
import app.network.AppSettings
import app.epg.Programme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.PlaybackProgress
import views.formatClock

/** Opens resume-row items (films or series episodes) and toggles programme
 *  reminders. A resume item is looked up again in the provider library before
 *  it is opened. */
internal class PlaybackLauncher(private val activity: MainActivity) {

    /**
     * A series item is identified by seriesId; anything else is treated as a film and looked up
     * with findVod.
     */
    suspend fun openProgress(progress: PlaybackProgress, account: Account, fromStart: Boolean) {
        if (progress.seriesId != null) {
            val show = withContext(Dispatchers.IO) {
                AppSettings.repository().findSeries(account, progress)
            } ?: return activity.showToast(
                3500L, "That series isn't in your provider's library any more.",
            )
            activity.showToast(1500L, "Opening ${show.name}…")
            // A null series info gives an empty list, so index is -1 and the series screen opens.
            val episodes = AppSettings.repository().getSeriesInfo(account, show.id)
                ?.let { MainActivity.episodesOf(activity, it) } ?: emptyList()
            // The text after "e:" must parse as a number. Otherwise episodeId is null, matches no
            // episode, and the series screen opens.
            val episodeId = progress.key.substringAfter("e:").toLongOrNull()
            val index = episodes.indexOfFirst { it.id == episodeId }
            if (index < 0) {
                // The episode is no longer listed: open the series screen instead.
                activity.openSeries(show)
            } else {
                val nextEpisode = episodes.getOrNull(index + 1)
                // A finished episode moves on to the next one from its beginning;
                // a finished last episode opens the series screen.
                if (progress.isFinished && nextEpisode != null) {
                    activity.playEpisode(show, nextEpisode, 0L)
                } else if (progress.isFinished) {
                    activity.openSeries(show)
                } else {
                    activity.playEpisode(
                        show, episodes[index],
                        if (fromStart) 0L else progress.position,
                    )
                }
            }
            return
        }
        val vod = withContext(Dispatchers.IO) {
            AppSettings.repository().findVod(progress, account)
        } ?: return activity.showToast(
            3500L, "That film isn't in your provider's library any more.",
        )
        // A finished film restarts from 0 rather than resuming at its end.
        activity.playVod(
            vod,
            null,
            if (fromStart || progress.isFinished) 0L else progress.position,
        )
    }

    suspend fun setReminder(programme: Programme, record: ChannelRecord, account: Account) {
        val added = withContext(Dispatchers.IO) {
            AppSettings.repository().toggleReminder(account, record, programme)
        }
        // Reminders are refreshed whether the toggle added or removed one.
        MainActivity.refreshReminders(activity)
        activity.showToast(
            3000L,
            if (added) "⏰ I'll remind you when ${programme.title} starts " +
                "(${programme.start.formatClock()})"
            else "Reminder removed",
        )
    }
}
