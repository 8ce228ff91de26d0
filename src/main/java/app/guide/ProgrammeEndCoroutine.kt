package app.guide

import app.catalog.ChannelRecord
import app.network.AppSettings
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the timer to the end of the channel's current programme, or to none if there is no guide for it. */
internal suspend fun ProgrammeEndCoroutine(activity: MainActivity, ch: ChannelRecord) {
    val provider = MainActivity.providerFor(ch.acc)
    val now = System.currentTimeMillis() / 1000
    // No provider and no current programme both leave the timer unset.
    val end = if (provider == null) {
        null
    } else {
        withContext(Dispatchers.IO) { provider.programmeAt(ch, now) }
            ?.let { it.stop * 1000 }
    }
    activity.setSleepTimer(end, "At the end of this programme")
}
