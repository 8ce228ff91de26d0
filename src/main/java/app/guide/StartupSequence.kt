/*
 * Drives the end of app startup as one coroutine: it suspends until the activity reports ready,
 * logs the elapsed time, starts a channel prefetch and marks the activity ready. It then shows a
 * startup status for the current screen kind and schedules two delayed activity tasks. When
 * restoring, it reads the saved channel on the IO dispatcher and opens it. Playback starts last,
 * and the status is cleared 90 s later.
 */
package app.guide

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import app.catalog.ChannelRecord
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.LinkedHashMap

/**
 * Finishes app startup once channels and guide are open, then optionally resumes the saved channel.
 */
class StartupSequence(
    private val activity: MainActivity,
    private val startTime: Long,
    private val fromSaved: Boolean,
    private val reopen: Boolean,
    private val cache: LinkedHashMap<Long, ChannelRecord>,
) {

    suspend fun run() {
        val handler: Handler = activity.handler
        activity.awaitReady(false)
        // startTime must come from elapsedRealtime too, or the logged milliseconds mean nothing.
        val doneAt = SystemClock.elapsedRealtime()
        Log.i("Startup", "channels and guide open after ${doneAt - startTime} ms (${activity.channels.size} channels in the group)")
        val channelList = activity.channelList
        activity.scope.launch { activity.prefetch(channelList) }
        activity.ready = true
        when (activity.kind) {
            ChannelKind.HOME -> {
                MainActivity.showStartupStatus(reopen, activity, "Starting up \u00b7 putting Home together\u2026")
                activity.homeScreen?.onReady = HomeReadyCallback(activity, startTime, reopen)
                activity.homeScreen?.load(activity.rail.focusedPage() == null || activity.resumed)
                if (!fromSaved) activity.hideLoading()
            }
            else -> MainActivity.showStartupStatus(reopen, activity, null)
        }
        if (reopen && activity.kind == ChannelKind.SETTINGS) activity.settings?.refreshItems()
        // This is reset only after the Home load above has read it.
        activity.resumed = false
        handler.postDelayed(ActivityTask(activity, 23), 20000)
        handler.postDelayed(ActivityTask(activity, 24), 25000)
        activity.afterStartup()

        if (fromSaved) {
            val channel: ChannelRecord? = withContext(Dispatchers.IO) { activity.savedChannel() }
            if (channel != null) {
                // Give the channel a moment to become available before opening it.
                withTimeoutOrNull(4000) { cache.awaitEntry(channel) }
                // withTimeoutOrNull returns null instead of throwing, so the channel is opened
                // even when the 4 s wait runs out.
                activity.openChannel(channel, true)
            }
        }
        activity.startPlayback(45000)
        delay(90000)
        activity.showStatus(false, null)
    }
}
