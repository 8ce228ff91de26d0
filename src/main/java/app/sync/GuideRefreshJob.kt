package app.sync

import app.views.ViewUtils
import app.guide.Screen
import app.network.AppSettings
import app.player2.Idle
import app.util.ListAccess.nowSeconds
import app.util.ListAccess.alignToHalfHour
import app.xtream.XtreamClient
import app.xtream.probeServer
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the guide, clock, home feed and channel data fresh while the main screen is open.
 */
class GuideRefreshJob(private val activity: MainActivity) {
    /** Runs the client's mirror probe for the given id on the IO dispatcher. */
    suspend fun now(client: XtreamClient, activeId: Int) =
        withContext(Dispatchers.IO) { client.probeServer(activeId) }

    /** Refreshes the guide and related views every 30 seconds, forever. */
    suspend fun descriptions() {
        // The first tick comes 30 seconds after start, so since is 1 on the first pass.
        delay(30_000L)
        var since = 0
        while (true) {
            val guide = activity.guideScreen.guideView
            val now = nowSeconds()
            val slot = alignToHalfHour(now)
            val windowStart = guide.windowStartUtc
            // Follow the clock only while the guide sits at the current time, or when it is over a week stale.
            if (now - 120 <= windowStart && windowStart <= 60 + now || windowStart < now - 604_800) {
                // The highlight and window only ever move forward. A window up to 60 seconds ahead
                // is left where it is.
                if (guide.highlightStartUtc < slot) {
                    guide.highlightStartUtc = slot
                }
                if (windowStart < now) {
                    guide.windowStartUtc = now
                }
            }
            guide.invalidate()
            activity.rail.clockView.text = ViewUtils.formatTime(System.currentTimeMillis() / 1000)
            val channels = activity.channels
            if (channels.isNotEmpty()) activity.uiScope.launch { activity.refreshNowPlaying(channels) }
            val idle = activity.player.uiState.value is Idle
            since++
            // One tick is 30 seconds: every 15 minutes.
            if (since % 30 == 0 && (!AppSettings.catalogue().selection || idle)) {
                activity.runPeriodicCheck()
            }
            // Every 30 minutes, starting 15 minutes in.
            if (since % 60 == 30 && (idle || activity.currentScreen == Screen.HOME)) {
                // The list is taken when the launch is scheduled, not when the prefetch runs.
                val all = activity.channels
                activity.uiScope.launch {
                    activity.prefetchGuide(all)
                }
            }
            // Every 12 hours.
            if (since % 1440 == 0) activity.loadDescription(false, null)

            // Every 2 minutes.
            if (since % 4 == 0) {
                if (activity.currentScreen == Screen.HOME) activity.homeScreen?.invalidateFeed(false)
            }
            delay(30_000L)
        }
    }
}
