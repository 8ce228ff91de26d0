package app.guide

import app.catalog.ChannelRecord
import app.epg.Programme
import app.player2.LoadChannelsCoroutine
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The guide grid's focus (GuideController's onFocus): shows the focused channel and its programme
 * in the guide's details stack, the programme's details read from the account's guide.
 */
class GuideFocusHandler(private val activity: MainActivity) : (Any?, Any?) -> Unit {
    private var job: Job? = null

    override fun invoke(channel: Any?, programme: Any?) {
        val ch = channel as ChannelRecord
        job?.cancel()
        if (programme !is Programme) {
            activity.guideScreen.bindProgramme(ch, null, null)
            return
        }
        job = activity.scope.launch {
            val found = withContext(Dispatchers.IO) {
                MainActivity.epgFor(ch.acc)?.let { store -> store.findChannelId(ch.epgId, ch.name)?.let { it to store } }
            }
            if (found == null) activity.guideScreen.bindProgramme(ch, programme, null)
            else LoadChannelsCoroutine(ch, found.first).loadProgramme(activity, programme, found.second)
        }
    }
}
