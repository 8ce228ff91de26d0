package app.guide

import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.delay

/** Start-up steps run from the launch screen. */
internal class StartupTask(private val activity: MainActivity, private val delayMillis: Long) {

    /**
     * If cancelled during the delay, finishSplash is not called.
     */
    suspend fun run() {
        // Hold the launch screen for the given time, then leave it.
        delay(delayMillis)
        MainActivity.finishSplash(activity)
    }

    suspend fun load() {
        // The same delay value is passed on to loadHome.
        return activity.loadHome(delayMillis, null)
    }
}
