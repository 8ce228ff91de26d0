package app.sync

import app.catalog.ChannelRecord
import app.guide.FocusHelper
import app.guide.LiveItem
import app.guide.SettingsItem
import app.guide.SettingsScreen
import app.network.AppSettings
import app.player2.ChannelDbAction
import app.storage.GroupRecord
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A screen job launched on a screen's scope, picked by kind; the stores are written off the main
 * thread by the first commit's own tasks, then the screen is brought up to date.
 * - 3 (activity, account, group key): hides a live group of the account.
 * - 5 (activity, channel, account) and 10 (activity, account, LiveItem): takes the channel off the
 *   account's recent channels (ChannelDbAction kind 2) and refills the home rows.
 * - 7 (the guide's GuideController, channel, account): hold OK on a channel row of the TV guide opens the
 *   channel's options (MainActivity.showChannelOptions).
 * - 8 (activity, group, name): renames one of the user's groups (TaskContinuation kind 9).
 * - 9 (name, channel, activity): makes a new group of the user's with the channel in it
 *   (TaskContinuation kind 10).
 * - 13 (search screen, query): the search that SearchTextWatcher starts; the films and the series
 *   of the playlists turned on are searched off the main thread (ContentTypeContinuation kinds 0
 *   and 1), then the channels and the programmes (CacheSaveTask kinds 0 and 1, ChannelSearchTask),
 *   each row shown as it comes.
 * - 14 (settings screen, section, account) opens a settings sub-page (countries, groups, hidden
 *   channels, film and series categories): its rows are built by app.player2.ChannelActionCoroutine
 *   kind 8, then shown with their title and hint, the first row focused.
 */
class ChannelActionCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    /** A job of two values: kind 13 is the search that SearchTextWatcher starts (the CatalogApi, the query). */
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, kind: Int) : this(first, second, null, completion, kind)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            3 -> {
                val activity = first as MainActivity
                val account = second as Account
                val key = third as String
                withContext(Dispatchers.IO) { AppSettings.localStore().setCategoryHidden(account.id, key, true) }
                val hidden = activity.hiddenCategories[account.id].orEmpty() + key
                activity.hiddenCategories = activity.hiddenCategories + (account.id to hidden)
                activity.reloadContent()
            }
            5, 10 -> {
                val activity = first as MainActivity
                val account = (if (kind == 5) third else second) as Account
                val channel = if (kind == 5) second as ChannelRecord else (third as LiveItem).channel
                withContext(Dispatchers.IO, ChannelDbAction(account, channel, null, 2) as (suspend CoroutineScope.() -> Any?))
                activity.refreshHome()
            }
            7 -> (first as controller.GuideController).activity.showChannelOptions(second as ChannelRecord)
            8 -> {
                val activity = first as MainActivity
                val group = second as GroupRecord
                val name = third as String
                withContext(Dispatchers.IO, TaskContinuation(group, name, null, 9) as (suspend CoroutineScope.() -> Any?))
                activity.reloadContent()
            }
            9 -> {
                val name = first as String
                val channel = second as ChannelRecord?
                val activity = third as MainActivity
                withContext(Dispatchers.IO, TaskContinuation(name, channel, null, 10) as (suspend CoroutineScope.() -> Any?))
                activity.reloadContent()
            }
            13 -> {
                val api = first as app.guide.CatalogApi
                val query = second as String
                val accountIds = ArrayList<Long>(api.activity.activeAccounts.map { it.id })
                val results = LinkedHashMap<String, Any?>()
                for ((key, vodKind) in listOf("movies" to 0, "shows" to 1)) {
                    results[key] = withContext(Dispatchers.IO, app.guide.ContentTypeContinuation(api, accountIds, query, null, vodKind) as (suspend CoroutineScope.() -> Any?))
                    showSearchResults(results, api, query, false)
                }
                // Channels (0) and programmes (1): each fills its row and shows the results so far.
                app.guide.CacheSaveTask(results, api, query, 0).run()
                app.guide.CacheSaveTask(results, api, query, 1).run()
            }
            14 -> {
                val screen = first as SettingsScreen
                val section = second as String
                val account = third as Account
                val page = withContext(Dispatchers.IO) {
                    app.player2.ChannelActionCoroutine(screen, section, account, null, 8).invokeSuspend(Unit)
                } as Triple<String, String, List<SettingsItem>>
                // A sub-page left while it loaded (Back, another tab) stays closed.
                if (screen.pendingSection != section) return
                screen.titleView.text = page.first
                screen.hintView.text = page.second
                screen.itemAdapter.setItems(page.third)
                FocusHelper.focusPosition(screen.optionList, 0)
            }
        }
    }

    companion object {
        /** Shows the search results gathered so far (showSearchResults). */
        fun showSearchResults(results: LinkedHashMap<String, Any?>, api: app.guide.CatalogApi, key: String, focus: Boolean) =
            app.sync.showSearchResults(results, api, key, focus)
    }
}
