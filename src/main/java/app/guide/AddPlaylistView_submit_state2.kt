package app.guide

import app.network.AppSettings
import app.sync.XtreamSource
import app.sync.detectPlaylist
import app.xtream.Account
import app.xtream.PlaylistException
import app.xtream.finishSubmit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * Opens the playlist behind AddPlaylistView.submitM3u: reads [candidate]'s M3U link and, when it
 * has live channels, saves the playlist through the activity (as an Xtream account when the link
 * carries a working Xtream login). The outcome is shown on the form and reported to a waiting phone.
 */
class AddPlaylistView_submit_state2(
    private val candidate: Account,
    @Suppress("UNUSED_PARAMETER") guideUrl: String,
    private val view: AddPlaylistView,
    /** The account being edited, or null for a new one. */
    private val editing: Account?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var saved = candidate
        val error = try {
            val outcome = withContext(Dispatchers.IO) { AppSettings.syncManager().detectPlaylist(candidate) }
            if (outcome is XtreamSource) saved = outcome.account
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: PlaylistException) {
            e.message
        } catch (e: Exception) {
            "Couldn't open the playlist. Check the link and your connection."
        }
        finishSubmit(view, error, saved, editing)
    }
}
