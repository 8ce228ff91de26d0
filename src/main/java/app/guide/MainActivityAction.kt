/*
 * Turns emissions from several flows into reload actions on MainActivity, with one shared boolean
 * ref tying them together. Mode 0 watches connectivity and schedules a delayed task when the
 * connection comes up. The other modes each take an integer signal and reopen, open an episode or
 * reload the browse rows. While the flag is set, they instead clear it and drop that one emission.
 * Coordination works only among collectors built with the same Ref instance.
 */
package app.guide

import app.net.NetworkState
import com.jaltavio.app.ui.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector shared by several flows of [MainActivity]; [mode] selects which flow it handles.
 * [pending] is set while a reload started here is still running, so the next emission is skipped.
 */
class MainActivityAction(
    private val pending: Ref.BooleanRef,
    private val activity: MainActivity,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val state = value as NetworkState
                // Repeated "connected" emissions post nothing more while the flag stays set, so
                // only one delayed task is queued per reconnect.
                if (state.connected && !pending.element) {
                    pending.element = true
                    activity.handler.postDelayed(MainActionTask(activity, 12), 12000L)
                }
                // Disconnecting clears the flag, so the next reconnect can schedule again.
                if (!state.connected) pending.element = false
            }
            1 -> {
                (value as Number).toInt()
                if (pending.element) {
                    pending.element = false
                    return
                }
                activity.reopen(true)
                if (activity.screen == Screen.HOME) activity.homeScreen?.showLoading(false)
                pending.element = false
            }
            2 -> {
                (value as Number).toInt()
                if (pending.element) {
                    pending.element = false
                    return
                }
                activity.openEpisode()
                if (activity.screen == Screen.HOME) activity.homeScreen?.showLoading(false)
                pending.element = false
            }
            else -> {
                (value as Number).toInt()
                // Unlike modes 1 and 2, this branch has no early return; the flag is cleared on
                // both paths below.
                if (!pending.element) {
                    activity.browseViews.values.forEach { it.loadRows(false) }
                    if (activity.screen == Screen.HOME) activity.homeScreen?.showLoading(false)
                }
                pending.element = false
            }
        }
    }
}
