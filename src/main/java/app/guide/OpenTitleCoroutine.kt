package app.guide

import app.storage.PlaybackProgress
import app.vod.VodItem
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The "details" (kind 0) and "remove" (kind 1) picks of a continue-watching card's menu
 * (MenuActionHandler kind 4), run on the activity's scope:
 * - 0 looks the film or series behind the entry up (ProgressSuspendFunction mode 0) off the main
 *   thread and opens its details (nothing opens when the library no longer holds it).
 * - 1 deletes the entry (for a series, every episode's entry; ProgressSuspendFunction mode 1) and
 *   refills the home rows.
 */
class OpenTitleCoroutine(
    private val activity: MainActivity,
    private val progress: PlaybackProgress,
    private val account: Account,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            val item = withContext(Dispatchers.IO, ProgressSuspendFunction(progress, account, null, 0) as (suspend CoroutineScope.() -> Any?))
            if (item is VodItem) activity.openDetails(item)
        } else {
            withContext(Dispatchers.IO, ProgressSuspendFunction(progress, account, null, 1) as (suspend CoroutineScope.() -> Any?))
            activity.refreshHome()
        }
    }
}
