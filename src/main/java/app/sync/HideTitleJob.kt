package app.sync

import app.guide.NavSection
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine the "hide" option of a film or series launches in the activity's scope:
 * [MainActivity.hideTitle]. The continuation argument is the launch's own and is not kept.
 */
class PlaylistSync(
    private val activity: MainActivity,
    private val section: NavSection,
    private val account: Account,
    private val kind: String,
    private val id: String,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.hideTitle(section, account, kind, id)
}
