/*
 * Runs the main screen's background work as suspend functions: an ActivityJob object is itself a
 * suspend lambda that picks one companion function by its integer kind and casts its up to three
 * untyped inputs to the types that function expects. Most companion functions follow one pattern:
 * blocking work runs on Dispatchers.IO through withContext, and then views, toasts and shared
 * settings are updated back on the caller's dispatcher. They read and write state held on
 * MainActivity and AppSettings, such as the current category, favourites, programmes, account ids
 * and the licence, so they assume they are called from a context that may touch the UI. Pairing
 * loops for as long as setup is shown and clears its holder fields on every way out.
 */
package app.sync

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.jaltavio.app.ui.MainActivity
import app.catalog.CatalogIndex
import app.catalog.ChannelRecord
import app.guide.ActivationScreen
import app.guide.AddPlaylistView
import app.guide.CrashReportUploader
import app.guide.FocusHelper
import app.guide.GuideCheck
import app.guide.GuideLoader
import app.guide.LabelMapper
import app.player2.LivePlayer
import app.guide.MainActionTask
import app.guide.MainStateHandler
import app.guide.PremiumPanel
import app.guide.Screen
import app.guide.SupportActions
import app.guide.TrackOption
import app.network.AppSettings
import app.network.RowMapper
import app.player.PlayerEvents
import app.player2.TrackRequest
import app.player2.TrackStore
import app.storage.ResponseParser
import app.xtream.Account
import app.xtream.LoginInfo
import app.xtream.XtreamClient
import java.util.concurrent.CancellationException
import app.storage.LocalStore
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The main screen's background jobs (the functions of the companion). Java code launches one as a
 * coroutine block, `new ActivityJob(inputs…, continuation, kind)`: kind 1 saves an account's
 * working server, 7 reloads the guide, 10 sends the logs.
 */
class ActivityJob(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    // The continuation argument is the launch's own and is not kept.
    constructor(first: Any?, continuation: Continuation<*>?, kind: Int) : this(first, null as Any?, null as Any?, kind)
    /**
     * Inputs a constructor leaves out stay null, so a kind that reads second or third must be
     * built with a wider constructor, or its non-null cast throws.
     */
    constructor(first: Any?, second: Any?, continuation: Continuation<*>?, kind: Int) : this(first, second, null as Any?, kind)
    constructor(first: Any?, second: Any?, third: Any?, continuation: Continuation<*>?, kind: Int) : this(first, second, third, kind)

    /**
     * Dispatches on kind alone, and any kind without a branch throws IllegalArgumentException. A
     * wrong input type surfaces as a cast exception when the job runs, not when it is built.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> refreshAccountLoad((first as SyncManager).database, second as Account, third as Int)
            7 -> reloadGuide(first as MainActivity)
            // The send-logs row (an IndexedAction) gets the status text.
            @Suppress("UNCHECKED_CAST")
            10 -> logSent(first as MainActivity, SupportActions(second as (Any?) -> Any?))
            // A licence key typed in Settings: activated through the premium panel.
            14 -> activateFromScreen(first as String, (second as app.guide.SettingsScreen).activity.premiumPanel ?: return)
            // A category focused in a browse view: it is selected (its ● moves there) and its rows are loaded.
            16 -> (first as app.guide.HeroBrowseView).selectItem(second as app.guide.TrackOption, false, 0)
            else -> throw IllegalArgumentException("no ActivityJob of kind $kind")
        }
    }

companion object {
    /**
     * coroutineScope waits for every child started in it before returning, and cancels them
     * together if one fails.
     */
    suspend fun fetchAll(list: List<*>, client: okhttp3.OkHttpClient): Any? =
        coroutineScope { ParallelJob.run(this, list, client) }

    /**
     * Both values are bound as parameters, so the account row is matched by id only.
     */
    suspend fun refreshAccountLoad(store: LocalStore, account: Account, server: Int) {
    store.db.execute("UPDATE account SET active_server=? WHERE id=?", server, account.id)
    }

    suspend fun describeAccount(client: XtreamClient, action: String): Any? =
        XtreamClient.fetchFromApi(client, client.client, client.account.buildApiUrl(action, null, ""), ResponseParser(client, 21))

    /**
     * The cast throws if the parser returns anything other than a LoginInfo.
     */
    suspend fun loadLoginInfo(client: XtreamClient, action: String): Any? {
    val info = XtreamClient.fetchFromApi(client, client.client, Account.apiUrl(client.account, action),
        ResponseParser(client, 22)) as LoginInfo
    // Remember when this action last answered successfully.
    val index = client.actions.names.indexOf(action)
    // An action missing from names gives index -1, so no time is recorded but the info is still
    // returned. elapsedRealtime counts from boot and is not moved by wall-clock changes.
    if (index >= 0 && info.status.ok) {
        client.fetchedAt[index] = SystemClock.elapsedRealtime()
        client.lastInfo = info
    }
    return info
    }

    suspend fun updateGuide(activity: MainActivity, list: List<*>) {
    // Guide staleness is judged in whole seconds.
    val now = System.currentTimeMillis() / 1000
    val stale = withContext(Dispatchers.IO) { GuideCheck.findStale(list, activity, now) }
    val staleness = stale.map { it.name }
    // When nothing is stale the function does nothing more.
    if (stale.isNotEmpty()) {
        Log.i("Guide", "out of date: ${stale.joinToString { LabelMapper(4).invoke(it).toString() }} – updating now")
        if (activity.mode == Screen.HOME) {
            val player = activity.player
            // On the home screen a player with triedModes set is released and its video hidden
            // before the refresh starts.
            if (player.triedModes != null) {
                player.release()
                FocusHelper.setVisible(activity.video, false)
            }
        }
        AppSettings.syncManager().refreshGuide(stale)
        if (activity.mode == Screen.HOME) {
            activity.homeScreen?.showLoading(null, null)
            activity.homeScreen?.nowLine?.setText("Updating the TV guide…")
        }
    }
    }

    /**
     * Builds the list of entries that can be stepped through, moves step places from the current
     * category, and returns that entry's id, title and channels.
     */
    suspend fun loadChannelMenu(activity: MainActivity, catalog: CatalogIndex, step: Int): Triple<Long, String, Any?> {
    val groups = activity.groupedFavourites()
    activity.favourites = MainActivity.buildFavourites(activity, catalog)
    // Negative ids stand for the built-in entries and the user's own groups.
    val entries = ArrayList<Pair<Long, String>>()
    if (groups.values.any { it.isNotEmpty() }) entries.add(Pair(-2L, "Favourites"))
    if (AppSettings.licence().isPremium()) {
        val rows = AppSettings.database().db.queryList(
            "SELECT g.id, g.name, (SELECT COUNT(*) FROM my_group_channel c WHERE c.group_id = g.id) FROM my_group g ORDER BY g.sort, g.id",
            arrayOf<Any?>(), RowMapper(16)) as List<app.storage.GroupRecord>
        // Only groups that have channels are listed, and each gets an id below -2000000: group 5
        // becomes -2000005, so it cannot clash with -1, -2 or a category id.
        for (group in rows.filter { it.count > 0 }) entries.add(Pair(-2000000L - group.id, group.name))
    }
    // Because this entry is always added, entries is never empty, so the modulo below never
    // divides by zero.
    entries.add(Pair(-1L, "All channels"))
    for (category in catalog.categories().filter { !activity.isHidden(it) && it.count > 0 && !activity.isBlocked(it) }) {
        var title = category.name
        if (catalog.hasSeveralAccounts()) {
            val account = activity.accountById(category.accountId)
            title = "${account?.name} › $title"
        }
        entries.add(Pair(category.id, title))
    }
    // Step from the current entry, wrapping around both ways.
    val current = entries.indexOfFirst { it.first == activity.currentCategoryId }
    // An unknown current category counts as index 0. Kotlin's % keeps the sign, so with 4 entries,
    // index 0 and step -1 give next = -1.
    val next = ((if (current < 0) 0 else current) + step) % entries.size
    // Adding the size first maps a negative remainder into range: (4 + -1) % 4 = 3, the last
    // entry, while stepping +1 from 3 gives 4 % 4 = 0.
    val entry = entries[(entries.size + next) % entries.size]
    return Triple(entry.first, entry.second, MainActivity.channelsFor(activity, catalog, entry.first, groups))
    }

    suspend fun loadTracks(store: TrackStore, index: Int, request: TrackRequest): Any? =
        store.load(index, request.key)

    suspend fun reloadGuide(activity: MainActivity) {
    // The programmes are replaced as a whole, and the grid is redrawn only while guide channels
    // are shown.
    activity.programmes = withContext(Dispatchers.IO) { GuideLoader.load(activity) }
    if (activity.guideChannels != null) {
        val time = activity.guideTime
        val focused = activity.guideScreen.grid.getFocusedChannel()
        // The focused channel's key, or null when none is focused, lets the redrawn grid return to
        // the same channel at the same time.
        activity.showGuideAt(time, focused?.key())
    }
    }

    /**
     * The import runs on IO, and its result has three outcomes: imported, nothing copied because
     * playlists already exist, or a failure message.
     */
    suspend fun importFromOldApp(activity: MainActivity, intent: Intent) {
    val result = withContext(Dispatchers.IO) { TaskContinuation(activity, intent, null, 8).invokeSuspend(Unit) as ImportResult }
    when (result) {
        is ImportDone -> {
            activity.showWelcome("Welcome to Halovu! Your playlists, favourites and watch history came across from FireStick IPTV.")
            // A follow-up task of kind 22 is posted 9000 ms after the welcome is shown.
            activity.handler.postDelayed(MainActionTask(activity, 22), 9000L)
        }
        NoneResult.INSTANCE -> activity.showToast(7000L, "Halovu already has playlists, so nothing was copied from FireStick IPTV.")
        is FailureReason -> activity.showToast(8000L, result.reason)
    }
    }

    suspend fun removePlaylist(account: Account, activity: MainActivity) {
    // The account is deleted on IO first, so the in-memory cleanup below only runs once the
    // deletion has returned.
    withContext(Dispatchers.IO) { AccountJob.delete(account) }
    val store = AppSettings.get()
    val name = account.name
    val id = account.id
    store.guides.remove(account.id)
    AppSettings.prefs().setAccountIds(AppSettings.prefs().accountIds() - id)
    Log.i("Playlists", "removed $name ($id)")
    activity.showToast(2500L, "Removed $name")
    activity.refreshAll(); activity.current = null
    val next = AppSettings.accounts().firstOrNull()
    // Moves to the first remaining account, or shows the empty screen when none is left.
    if (next == null) activity.showEmpty(null) else activity.switchTo(next, false, true)
    }

    suspend fun logSent(activity: MainActivity, actions: SupportActions) {
    // A fresh SupportActions does the sending on IO. The one passed in only receives the raw
    // result text afterwards.
    val result = withContext(Dispatchers.IO) { SupportActions(1, null).invokeSuspend(Unit) as String }
    activity.showToast(10000L,
        if (result.startsWith("Sent"))
            "Logs sent. Your code is ${result.substringAfter("Code ")}\n" +
                "Quote it so the right log can be found."
        else result)
    actions.onResult(result)
    }

    suspend fun watchFromStore(jobs: LinkedHashMap<Long, Deferred<Boolean>>, channel: ChannelRecord): Boolean? {
    // Returns null when no job exists for the channel. Otherwise it suspends until the job
    // finishes, and await rethrows the job's exception.
    val job = jobs[channel.id] ?: return null
    return job.await()
    }

    /**
     * The Nothing return type means this can only end by throwing, for example when the caller's
     * scope is cancelled.
     */
    suspend fun waitForCrash(source: PlayerEvents, activity: MainActivity): Nothing {
    source.events.collect(MainStateHandler(activity, 2))
    }

    suspend fun activateFromScreen(code: String, screen: ActivationScreen) {
    val key = AppSettings.licence()
    val status = withContext(Dispatchers.IO) { key.activate(code) }
    // activate returns null when it succeeds. A non-null result is shown in the status view and a
    // toast, and the screen stays locked.
    if (status != null) {
        screen.statusView.setText(status); screen.activity.showToast(6000L, status)
    } else ActivationScreen.unlock(screen)
    }

    suspend fun premiumUnlock(code: String, panel: PremiumPanel) {
    val activity = panel.activity
    val key = AppSettings.licence()
    val message = withContext(Dispatchers.IO) { key.activate(code) }
    // A returned message stays up for 7000 ms and the success text for 4000 ms. The panel is
    // dismissed either way.
    activity.showToast(if (message != null) 7000L else 4000L,
        message ?: "✓ Halovu Premium is on. Thank you!")
    if (message == null) activity.refreshPremium()
    panel.dismiss()
    }

    suspend fun setupPairing(holder: AddPlaylistView) {
    val host = holder.hostActivity
    try {
        // A rejected code starts over with a fresh one while setup is still shown.
        while (host.mode == Screen.SETUP) {
            // If no pairing session can be obtained, the phone setup page is shown and the
            // function returns, and the finally block still clears the holder.
            val code = try {
                withContext(Dispatchers.IO) { RemoteJob(holder, null, 5).invokeSuspend(Unit) as Session }
            } catch (e: Exception) {
                Log.w("Pairing", "can't get a code: ${e.message}")
                holder.showPhoneSetup("Couldn't reach the pairing server, so use the TV's own page (same Wi-Fi as the TV):\n")
                return
            }
            holder.pendingQr = code
            holder.pairingActive = false
            Log.i("Pairing", "showing code ${code.code}")
            holder.showPairingQr(code)
            // Keep polling for the phone's details; on a failed poll wait and try again.
            while (host.mode == Screen.SETUP || holder.pairingActive) {
                val details = try {
                    withContext(Dispatchers.IO) { TaskContinuation(holder, code, null, 16).invokeSuspend(Unit) as StreamDetails? }
                } catch (e: PairingExpiredException) {
                    break
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    delay(3000L)
                    null
                }
                if (details != null) {
                    Log.i("Pairing", "details from the phone (${if (details.m3u) "M3U link" else "Xtream login"})")
                    holder.pairingActive = true
                    // Still in setup, the details are applied directly. Otherwise adding a second
                    // playlist without premium is deferred behind the premium offer.
                    if (host.mode == Screen.SETUP) {
                        AddPlaylistView.handleUpdate(holder, details)
                    } else {
                        val add = PendingAction(holder, details, 15)
                        if (AppSettings.database().playlists().isNotEmpty() && !AppSettings.licence().isPremium()) {
                            host.setupPanel?.showMessage(
                                "Your TV has Halovu Free, which has one playlist at a time. To add more, unlock Halovu Premium: it's on the TV screen now.",
                                false)
                            host.showPremiumOffer("Several playlists at once are part of Halovu Premium.",
                                PendingAction(host, add, 10))
                        } else {
                            host.showEmpty(null)
                            add.run()
                        }
                    }
                }
            }
        }
    } finally {
        // Runs on a return, a break out of setup, an exception or a cancellation alike, so no
        // stale code or pairing flag outlives this call.
        holder.pendingQr = null
        holder.pairingActive = false
    }
    }

    suspend fun schedulePing(holder: app.guide.HeroBrowseView, option: TrackOption) {
    // Cancelling this job during the 280 ms wait skips setTrack. A caller that cancels the
    // previous job on each focus move therefore applies only the last one.
    delay(280L)
    holder.setTrack(option, false, 0)
    }
}
}
