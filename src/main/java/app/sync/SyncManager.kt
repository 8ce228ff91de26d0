package app.sync

import android.util.Log
import app.epg.EpgStore
import app.catalog.CatalogStore
import app.net.Services
import app.network.NetworkClientFactory
import app.storage.LocalStore
import app.vod.VodKind
import app.vod.VodRepository2
import app.vod.vodSync
import app.xtream.Account
import app.xtream.LoginException
import app.xtream.FileMissingException
import app.xtream.NetworkException
import app.xtream.PlaylistException
import app.xtream.ServerException
import app.xtream.ServerRotation
import app.xtream.XtreamClient
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Request
import okio.BufferedSource
import app.util.bufferedStream
import okio.buffer
import okio.source
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Catalogue downloads for every logged-in account.
 */
class SyncManager(
    override val scope: CoroutineScope,
    override val database: LocalStore,
    override val repository: CatalogStore,
    override val api: EpgStore,
    override val prefs: SettingsStore,
    @JvmField val guideDao: NetworkClientFactory,
    @JvmField val playlistDao: NetworkClientFactory,
) : Client {
    var guideJob: Job? = null
    @JvmField var provider: VodRepository2? = null
    private var doneCount = 0
    private var totalCount = 0
    @Volatile
    var guideOnly = false
    @Volatile
    var needsRefresh = false
    @Volatile
    var syncing = false

    /** Whether a sync is running (syncing). */
    val selection: Boolean get() = syncing
    @JvmField val updates = MutableStateFlow<SyncState>(SyncIdle.INSTANCE)
    val guideUpdates = updates

    override val refreshCount = MutableStateFlow(0)

    val errorCount = MutableStateFlow(0)

    override val lock = Mutex()
    private val accountCache = ConcurrentHashMap<Long, XtreamClient>()

    /** Cut-off for catalogues when no refresh period is configured. */
    @Volatile
    var lastRefresh = System.currentTimeMillis()

    /** Opens [account]'s M3U playlist, a local `file://` copy or a download, and hands it to [onLoaded]. */
    fun openPlaylist(account: Account, onLoaded: (BufferedSource) -> Unit) {
        val source = account.m3uUrl
        if (source.startsWith("file://")) {
            val file = File(source.removePrefix("file://"))
            if (!file.exists()) throw FileMissingException(
                "The playlist file has gone \u2013 send it from your phone again.", null
            )
            // The stream is closed once onLoaded returns, so the source must be fully read inside
            // the callback.
            FileInputStream(file).use { onLoaded(bufferedStream(it).source().buffer()) }
            return
        }
        val request = Request.Builder()
            .url(source)
            .header(
                "User-Agent",
                account.userAgent.ifBlank { "JaltaVio/0.1 (Linux;Android) ExoPlayerLib" }
            )
            .build()
        try {
            Services.secondaryLazy.value.newCall(request).execute().use { response ->
                val code = response.code
                // This is checked before isSuccessful so refused links raise AuthException rather
                // than the generic error.
                if (code == 401 || code == 403) {
                    throw LoginException(
                        "The playlist link was refused (HTTP $code). " +
                            "Check it, or your VPN location may be blocked."
                    )
                }
                if (!response.isSuccessful) throw NetworkException("The playlist link returned an error (HTTP $code).", null)
                // The response is closed when use ends, so onLoaded must finish reading before
                // returning.
                onLoaded(bufferedStream(response.body.byteStream()).source().buffer())
            }
        } catch (e: UnknownHostException) {
            throw NetworkException("Can't find the playlist's server (DNS). Check the link, or your VPN connection.", e)
        } catch (e: SocketTimeoutException) {
            throw NetworkException("The playlist's server stopped responding.", e)
        } catch (e: IOException) {
            throw NetworkException("Couldn't download the playlist: ${e.message}", e)
        }
    }

    /** A shared Xtream client per account; recreated if the account row changes. */
    override fun stateFor(account: Account): XtreamClient {
        val cached = accountCache[account.id]
        // A client is reused only while its account equals the current one. Otherwise a new one
        // replaces it.
        if (cached != null && cached.account == account) return cached
        val state = database.db.queryLong(
            "SELECT active_server FROM account WHERE id=?", account.id
        )?.toInt() ?: 0
        val rotation = ServerRotation(
            // An M3U playlist's one server is its link.
            account.servers.ifEmpty { listOf(account.m3uUrl) },
            state,
            AccountAction(this, account, 0)
        )
        return XtreamClient(account, rotation).also { accountCache[account.id] = it }
    }

    /**
     * The XMLTV guide URL for [account]: its own EPG URL, or for M3U accounts
     * the one saved under the `m3u_guide_<accountId>` preference.
     */
    override fun guideUrl(account: Account): String? = when {
        account.epgUrl.trim().isNotEmpty() -> account.epgUrl.trim()
        account.hasM3uUrl() ->
            prefs.prefs.getString("m3u_guide_${account.id}", null)
        else -> null
    }

    /** Starts a full sync of [accounts] unless one is already running. */
    fun refresh(accounts: List<Account>, force: Boolean) {
        if (accounts.isEmpty()) return
        val job = guideJob
        // A running job always blocks a new one. Force only overrides the syncing flag.
        if (job?.isActive != true && (force || !syncing)) {
            needsRefresh = false
            guideJob = scope.launch {
                syncing = true
                try {
                    for (account in accounts) syncAccount(account, if (force) SyncCategory.values().toSet() else dueParts(account))
                } finally {
                    syncing = false
                }
            }
        }
    }

    /** Finds out what the account's link is: an Xtream login or an M3U playlist (detectPlaylist). */
    suspend fun syncNow(account: Account): LoadOutcome = detectPlaylist(account)

    /** Signs in to [account]'s provider, with failover across its servers. */
    suspend fun login(account: Account): app.xtream.LoginInfo = stateFor(account).login()

    /** Starts a guide-only update of [accounts] unless a sync is already running. */
    fun refreshGuide(accounts: List<Account>) {
        if (accounts.isEmpty()) return
        val job = guideJob
        if (job?.isActive != true) {
            needsRefresh = false
            guideOnly = true
            Log.i("SyncManager", "guide-only update for ${accounts.joinToString { it.name }}")
            guideJob = scope.launch {
                try {
                    for (account in accounts) syncAccount(account, setOf(SyncCategory.EPG))
                } finally {
                    // This is reset in finally so a failed or cancelled guide update doesn't leave
                    // the flag set.
                    guideOnly = false
                }
            }
        }
    }

    /** Publishes progress with the current counts. */
    override fun sendStatus(what: String, detail: String) {
        updates.value = SyncRunning(doneCount, totalCount, what, detail)
    }

    /** Is a catalogue last loaded at [lastLoadMs] due a refresh? Always, unless
     * [refreshNow] is set and the load is still within the configured period. */
    fun isStale(lastLoadMs: Long, refreshNow: Boolean): Boolean {
        // A lastLoadMs of 0 means never loaded, so it is always stale.
        if (refreshNow && lastLoadMs > 0L) {
            val hours = prefs.prefs.getInt("refresh_hours", 24)
            // When no period is set, a load counts as fresh only if it happened at or after
            // lastRefresh.
            val fresh = if (hours <= 0) lastLoadMs >= lastRefresh else
                System.currentTimeMillis() - lastLoadMs <= hours * 3_600_000L
            if (fresh) return false
        }
        return true
    }

    /** Refresh just [account]'s channel list and reload it into the catalogue. */
    suspend fun syncChannels(account: Account) {
        withContext(Dispatchers.IO) {
            syncAccount(account)
        }
    }

    /** Refresh [account]'s programme guide. */
    suspend fun syncGuideData(account: Account) {
        withContext(Dispatchers.IO) {
            GuideSync(this@SyncManager, account).syncNow(this)
        }
    }

    /** Load [account]'s channel list into the catalogue. */
    suspend fun loadChannels(account: Account) = withContext(Dispatchers.IO) {
        repository.openCatalog(account.id)
    }

    /** Runs the given parts of [account]'s sync and publishes the outcome. */
    private suspend fun syncAccount(account: Account, categories: Set<SyncCategory>) {
        val errors = ArrayList<String>()
        totalCount = categories.size
        doneCount = 0
        try {
            // This walks the enum rather than the set, so categories always run in declaration
            // order.
            for (type in SyncCategory.values()) {
                if (type !in categories) continue
                // Counted before the step runs, so progress reads as step 1 of N while the first
                // step is working.
                doneCount++
                try {
                    when (type) {
                        SyncCategory.CATALOG -> syncChannels(account)
                        SyncCategory.EPG -> syncGuideData(account)
                        SyncCategory.MOVIES -> {
                            // With no provider this category is skipped silently. doneCount has
                            // already been advanced.
                            val vod = provider ?: continue
                            // Off the main thread, like the catalogue and the guide: the import
                            // writes and indexes the files and lowers its thread's priority.
                            withContext(Dispatchers.IO) {
                            vodSync(vod, account, VodKind.MOVIE) { _, status ->
                                sendStatus(SyncCategory.MOVIES.label, status)
                            }
                            }
                        }
                        SyncCategory.SERIES -> {
                            val vod = provider ?: continue
                            // Off the main thread, like the catalogue and the guide: the import
                            // writes and indexes the files and lowers its thread's priority.
                            withContext(Dispatchers.IO) {
                            vodSync(vod, account, VodKind.SERIES) { _, status ->
                                sendStatus(SyncCategory.SERIES.label, status)
                            }
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // On the JVM this is the same class as the coroutine CancellationException, so
                    // rethrowing it here keeps cancellation working; without this clause the
                    // Throwable catch below would swallow it and the loop would carry on.
                    throw e
                } catch (e: PlaylistException) {
                    Log.w("SyncManager", "update of ${type.label} failed", e)
                    // The catalogue's own message is shown unwrapped. Other categories get a
                    // prefix naming them.
                    val message = if (type == SyncCategory.CATALOG)
                        (e.message ?: "Update failed")
                    else "Couldn't update ${type.label}: ${e.message}"
                    errors.add(message)
                    // Auth, server and network failures would repeat for every later category, so
                    // the remaining categories are skipped. The error already recorded is the one
                    // reported.
                    if (e is LoginException || e is ServerException || e is NetworkException) break
                } catch (e: Throwable) {
                    // Catch-all so one category failure doesn't stop the whole account sync.
                    Log.w("SyncManager", "update of ${type.label} failed", e)
                    val message = e.message ?: e.javaClass.simpleName
                    errors.add("Couldn't update ${type.label}: $message")
                }
            }
            // For example, three errors give "first message (and 2 more)".
            val next = when (errors.size) {
                0 -> SyncIdle.INSTANCE
                1 -> SyncFailed(errors[0])
                else -> SyncFailed("${errors[0]} (and ${errors.size - 1} more)")
            }
            updates.value = next
        } catch (e: CancellationException) {
            // A cancelled sync returns to idle rather than showing a failure.
            updates.value = SyncIdle.INSTANCE
            throw e
        } finally {
            // Counts are cleared on every exit, so a later sendStatus outside a sync reports 0 of
            // 0.
            totalCount = 0
            doneCount = 0
        }
    }

    /** The parts of [account] that are due a refresh (SyncTask kind 1). */
    @Suppress("UNCHECKED_CAST")
    private suspend fun dueParts(account: Account): Set<SyncCategory> = withContext(Dispatchers.IO) {
        val task = SyncTask(this@SyncManager, account, null, 1)
        suspendCoroutineUninterceptedOrReturn<Any?> { cont -> task.invoke(this, cont) } as Set<SyncCategory>
    }

    companion object {
        /** Logs in once with a fresh client for [account]. */
        suspend fun fetchAccountInfo(
            account: Account
        ): app.xtream.LoginInfo? =
            XtreamClient(
                account,
                ServerRotation(account.servers)
            ).login()
    }
}
