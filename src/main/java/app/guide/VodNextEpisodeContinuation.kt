package app.guide

import app.network.AppSettings
import app.xtream.Account
import app.vod.Episode
import app.vod.VodItem
import com.jaltavio.app.ui.MainActivity

/**
 * Shows the next-episode countdown overlay while [episode] is still the episode playing in VOD mode,
 * or clears the next-episode state when no episode follows it.
 */
suspend fun MainActivity.showNextEpisodeOverlay(account: Account, stream: VodItem, episode: Episode) {
    // Resolve the episode after the given one (the first one if the given episode is not listed).
    val info = AppSettings.api().getSeriesInfo(account, stream.id)
    val allEpisodes = info?.let { episodeList(it) } ?: emptyList()
    val currentIndex = allEpisodes.indexOfFirst { it.id == episode.id }
    // For the last episode the index equals the list size, so next is null; a null series info
    // gives an empty list and also null.
    val next = allEpisodes.getOrNull(currentIndex + 1)

    // These checks run after the suspending fetch, so the mode or playing episode may have changed
    // meanwhile; a stale result is dropped here.
    if (channelKind != ChannelKind.VOD) return
    val ep = currentEpisode ?: return
    if (ep.id != episode.id) return

    if (next != null) {
        nextDotCountdown = 10
        val runnable = NextEpisodeRunnable(this, stream, next)
        vodOverlay.showNextEpisode(nextDotCountdown, "S${next.season} E${next.number}  ·  ${next.title}")
        // The first countdown step is scheduled one second after the overlay shows.
        handler.postDelayed(runnable, 1000L)
        nextEpisodeTask = { playEpisode(stream, next) }
    } else {
        clearNextEpisode()
    }
}

/**
 * Records the episode after [episode] as pending, without showing the countdown.
 */
suspend fun MainActivity.setPendingNextEpisode(account: Account, stream: VodItem, episode: Episode) {
    val info = AppSettings.api().getSeriesInfo(account, stream.id)
    val allEpisodes = info?.let { episodeList(it) } ?: emptyList()
    val currentIndex = allEpisodes.indexOfFirst { it.id == episode.id }
    val next = allEpisodes.getOrNull(currentIndex + 1)
    // Only update if the user is still playing the same episode.
    if (currentEpisode?.id == episode.id) {
        // A null next is stored too, replacing any earlier pending episode.
        pendingNextEpisode = next
    }
}
