package app.xtream

import app.guide.AddPlaylistView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * The login check behind AddPlaylistView.submitXtream: signs in with [candidate] on its servers
 * (the first reachable one, in order) and, when the provider accepts it, saves the playlist through
 * the activity. The outcome is shown on the form and reported to a waiting phone.
 */
class AddPlaylistView_submit_state1(
    private val candidate: Account,
    private val view: AddPlaylistView,
    /** The account being edited, or null for a new one. */
    private val editing: Account?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") flags: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val error = try {
            withContext(Dispatchers.IO) { XtreamClient(candidate, ServerRotation(candidate.servers)).login() }
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: PlaylistException) {
            e.message
        } catch (e: Exception) {
            "Couldn't reach the server. Check the address and your connection."
        }
        finishSubmit(view, error, candidate, editing)
    }
}

/**
 * Ends a submit of the add-playlist form: on [error] shows it; otherwise shows "Added"/"Saved" and
 * saves [account] through the activity. The outcome is also reported to a waiting phone.
 */
internal fun finishSubmit(view: AddPlaylistView, error: String?, account: Account, editing: Account?) {
    view.connectButton.isEnabled = true
    if (error != null) {
        view.showStatus(error)
        AddPlaylistView.showResult(view, false, error)
        return
    }
    val message = (if (editing == null) "Added " else "Saved ") + account.name
    view.statusText.text = message
    AddPlaylistView.showResult(view, true, message)
    view.hostActivity.saveAccount(account)
}
