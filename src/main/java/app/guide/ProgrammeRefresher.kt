package app.guide

import app.catalog.ChannelRecord
import app.epg.EpgStore
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-checks the current channel and banner after reading programmes on IO, so a late read never
 * paints over another channel.
 */
class ProgrammeRefresher(
    private val activity: MainActivity,
    private val channel: ChannelRecord,
    private val store: EpgStore,
) {

    suspend fun refresh() {
        val programmes = withContext(Dispatchers.IO) {
            store.programmesAround(channel)
        }
        // Seconds since the epoch, the unit the stop times are compared in.
        val now = System.currentTimeMillis() / 1000
        val current = activity.player
        // The banner's channel (Channel details shows one that may not play), else the one playing.
        if ((activity.overlay.currentChannel ?: current.currentChannel)?.favoriteKey != channel.favoriteKey) return
        // Only repaint the banner while it is on screen.
        if (!activity.overlay.isBannerVisible()) return
        // programmesAround gives the programme running now first (when one runs), then those after it: the running one
        // fills the banner's earlier slot and the next one to start the later.
        val running = programmes.firstOrNull()?.takeIf { it.start <= now && it.stop > now }
        val coming = programmes.firstOrNull { it.start > now }
        if (running != null || coming != null) return activity.overlay.showChannel(channel, running, coming, activity.channelNameFor(channel), activity.groupsFor(channel))
        // The first programme fills the earlier slot only once it has ended; if it is still
        // running and there is no second, it fills the later slot.
        activity.overlay
            .showChannel(
                channel,
                programmes.firstOrNull()?.takeIf { it.stop <= now },
                programmes.getOrNull(1) ?: programmes.firstOrNull()?.takeIf { it.stop > now },
                activity.channelNameFor(channel), activity.groupsFor(channel),
            )
    }

    suspend fun restart() {
        val at = System.currentTimeMillis() / 1000
        val programme = withContext(Dispatchers.IO) { store.programmeAt(channel, at) }
        // Null means no programme covers the current time.
        if (programme == null) {
            activity.showToast(3500, "No programme information to start over from")
            return
        }
        activity.playProgramme(channel, programme)
    }
}
