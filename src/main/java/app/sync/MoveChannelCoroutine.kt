package app.sync

import app.catalog.ChannelRecord
import app.guide.MenuOption
import app.network.AppSettings
import app.storage.ChannelSorter
import app.storage.GroupRecord
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves a channel one place up ("up") or down ("down") inside one of the user's groups, from the
 * channel's menu (MenuActionHandler kind 10): the group is renumbered off the main thread
 * (ChannelSorter), then the list is redrawn with the channel still focused. Without a group there
 * is no order of the user's to change.
 */
class MoveChannelCoroutine(
    private val option: MenuOption,
    private val activity: MainActivity,
    private val channel: ChannelRecord,
    private val group: GroupRecord?,
    private val account: Account,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val group = group ?: return
        val offset = if (option.optionId == "up") -1 else 1
        withContext(Dispatchers.IO) {
            val store = AppSettings.localStore()
            store.db.runInTransaction(ChannelSorter(store, group.id, account.id, channel.favKey, offset))
        }
        activity.reloadChannels(activity.currentGroupId, channel.favoriteKey())
    }
}
