package app.guide

import app.catalog.ChannelRecord
import app.storage.GroupRecord
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Puts a channel in one of the user's groups, or takes it out when it is in it already (inGroup),
 * from the channel's group menu (MenuActionHandler kinds 9 and 10): the store is written off the
 * main thread (FavoriteRemoveCoroutine), then the channel list is redrawn with the channel focused.
 */
class GroupToggleCoroutine(
    private val activity: MainActivity,
    private val inGroup: Boolean,
    private val channel: ChannelRecord,
    private val group: GroupRecord,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, FavoriteRemoveCoroutine(inGroup, group, channel, null) as (suspend CoroutineScope.() -> Any?))
        activity.reloadChannels(activity.currentGroupId, channel.favoriteKey())
    }
}
