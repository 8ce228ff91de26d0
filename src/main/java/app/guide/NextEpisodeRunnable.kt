package app.guide

import app.vod.Episode
import app.vod.VodItem
import com.jaltavio.app.ui.MainActivity

/**
 * One second of the next-episode countdown: shows the seconds left on the card and, at zero, plays
 * [next]. It stops when the card was dropped (OK, Back or a new title) or the film player closed.
 */
class NextEpisodeRunnable(
    private val activity: MainActivity,
    private val series: VodItem,
    private val next: Episode,
) : Runnable {
    override fun run() {
        if (activity.nextEpisodeTask == null || activity.screen != Screen.VOD) return
        activity.nextEpisodeCountdown -= 1
        if (activity.nextEpisodeCountdown > 0) {
            activity.vodOverlay.showNextEpisode(activity.nextEpisodeCountdown, "S${next.season} E${next.number}  \u00b7  ${next.title}")
            activity.handler.postDelayed(this, 1000L)
        } else {
            activity.clearNextEpisode()
            activity.playEpisode(series, next, 0L)
        }
    }
}
