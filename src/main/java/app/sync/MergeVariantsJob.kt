package app.sync

import app.catalog.ChannelRecord
import app.guide.MenuOption
import app.storage.GroupRecord
import app.network.AppSettings
import app.storage.ChannelSorter
import app.xtream.Account
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class MergeVariantsJob(private val client: Client?, private val account: Account?, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /** Launched when the merge_variants setting changes (the continuation is the launch's own). */
    override suspend fun invoke(scope: CoroutineScope) = probe(client!!, account!!)

    /** Re-merges the account's stored catalogue under the provider's lock, off the main thread. */
    suspend fun probe(provider: Client, account: Account) {
        // The lock is held for the whole probe, so probes of the same provider never overlap.
        provider.lock.withLock {
            withContext(Dispatchers.IO) {
                (provider as SyncManager).runSyncTask(account, 0)
                Unit
            }
        }
    }

    /** Moves the channel one step up or down in the group, then refreshes the list. */
    suspend fun select(
        activity: MainActivity,
        option: MenuOption,
        channel: ChannelRecord,
        group: GroupRecord,
        account: Account?,
    ) {
        // "up" moves the channel one place earlier; every other option id moves it one place
        // later.
        val direction = if (option.optionId == "up") -1 else 1
        // The new order is saved before the marker is refreshed, so the list shows the saved
        // order.
        withContext(Dispatchers.IO) { AppSettings.localStore().db.runInTransaction(ChannelSorter(AppSettings.localStore(), group.id, channel.acc, channel.favoriteKey(), direction)) }
        // The new order is saved; refresh the list marker for the moved channel.
        activity.refreshMarker(activity.optionsListView, channel.favoriteKey())
    }
}
