/*
 * Runs exactly one of the main activity's background jobs, chosen by caseIndex: refreshing the
 * guide from the activity's start time for the focused channel's favorite key, collecting a
 * player, sync, network, VOD or licence flow into a handler bound to the activity, or loading the
 * guide.
 */
package app.guide

import app.network.AppSettings
import app.player2.NetworkChangeHandler
import com.jaltavio.app.ui.MainActivity
import kotlin.jvm.internal.Ref

class MainActivityTasks(private val activity: MainActivity, private val caseIndex: Int) {

    suspend fun run() {
        when (caseIndex) {
            0 -> activity.refreshEpg(activity.startTime, activity.guideScreen.preview.getFocusedChannel()?.favoriteKey())
            // Cases 1 to 7 collect a flow, so run returns only when that collection ends or the
            // coroutine is cancelled.
            1 -> activity.player.uiEvents.collect(MainStateHandler(activity, 0))
            2 -> AppSettings.syncManager().updates.collect(MainStateHandler(activity, 1))
            // The shared flag is handed to the collector, which may update it between emissions
            3 -> AppSettings.networkMonitor.stateFlow.collect(MainActivityAction(Ref.BooleanRef(), activity, 0))
            // Cases 4 to 6 start their flag at true, unlike case 3, and pass action modes 1 to 3.
            4 -> AppSettings.syncManager().refreshCount.collect(MainActivityAction(Ref.BooleanRef().apply { element = true }, activity, 1))
            5 -> AppSettings.syncManager().refreshCount.collect(MainActivityAction(Ref.BooleanRef().apply { element = true }, activity, 2))
            6 -> AppSettings.vodRepository().syncCount.collect(MainActivityAction(Ref.BooleanRef().apply { element = true }, activity, 3))
            7 -> AppSettings.licence().state.collect(NetworkChangeHandler(1, activity))
            8 -> activity.refreshEpg(activity.startTime, activity.guideScreen.preview.getFocusedChannel()?.favoriteKey())
            else -> MainActivity.loadGuide(activity, true)
        }
    }
}
