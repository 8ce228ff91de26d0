package app.sync

import android.util.Log
import app.guide.NavSection
import app.network.AppSettings
import app.catalog.CatalogMergeTask
import app.catalog.ChannelInfo
import app.catalog.CatalogWriter
import app.detect.XtreamUrls
import app.storage.Database
import app.util.prepareFile
import app.stream.Pool
import app.xtream.Account
import app.xtream.ParsedLogin
import app.xtream.ProviderException
import app.xtream.XtreamClient
import app.xtream.normalizeServer
import app.xtream.parseLogin
import com.jaltavio.app.ui.MainActivity
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okio.BufferedSource

/**
 * Signs in to an Xtream account and fills a separate build database with its live channel groups
 * and channels. The build is handed to the repository only once it is complete; if anything fails
 * before that, it is discarded. Accounts with an M3U URL are synced on the IO dispatcher instead.
 */
suspend fun SyncManager.syncAccount(account: Account) {
    val p = prefs
    if (account.hasM3uUrl()) {
        withContext(Dispatchers.IO) { syncM3uAccount(account) }
        return
    }
    val client = stateFor(account)
    sendStatus("Signing in", "")
    // A failed login throws before any build file exists, so there is nothing to clean up.
    val info = client.login()
    val accountId = account.id
    p.prefs.edit().putString("tz_$accountId", info.server.timezone).apply()
    p.setChannelInfo(accountId, BackupTransfer.describeLogin(info))

    // Set to null once the build has been published; still set on failure, so it gets discarded.
    var fillDb: Database? = null
    try {
        val buildFile = repository.buildFile(account.id)
        prepareFile(buildFile)
        val fileName = buildFile.path
        val fillConn = Pool.open(fileName, true)
        fillDb = fillConn
        val writer = CatalogWriter(fillConn)
        sendStatus("Loading channel groups", "")
        client.fetchPages(
            "get_live_categories", "",
            beforeRetry = { ClearTables(writer, 0).invoke() },
        ) { body: BufferedSource -> TableAction(writer, 0).invoke(body) }
        sendStatus("Loading channels", "")
        val lastProgress = Ref.LongRef()
        client.fetchPages(
            "get_live_streams", "",
            beforeRetry = { ClearTables(writer, 1).invoke() },
        ) { body: BufferedSource -> ChannelLoader(writer, lastProgress, this, 0).invoke(body) }
        writer.close()
        val streamCount = writer.streamCount
        // Throwing here leaves the catalogue sync time unchanged and sends the build to the
        // discard in the finally block.
        if (streamCount == 0) throw ProviderException("The provider returned no live channels.", null)

        // Building the catalogue runs at background priority; the thread's previous priority is
        // restored afterwards.
        sendStatus("Organising channels", String.format("%,d", streamCount))
        val tid = android.os.Process.myTid()
        // If the priority cannot be read, 0 is restored instead, which is Android's default thread
        // priority.
        var priorityBefore = 0
        try {
            priorityBefore = android.os.Process.getThreadPriority(tid)
        } catch (_: Exception) {
        }
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
        } catch (_: Exception) {
        }
        try {
            fillConn.runInTransaction(
                CatalogMergeTask(fillConn, prefs.prefs.getBoolean("merge_variants", true), ChannelInfo(guideDao.invoke() as Boolean)))
            // Runs after the merge transaction has committed, so SQLite's query planner sees
            // statistics for the finished tables.
            fillConn.execute("ANALYZE")
        } finally {
            try {
                android.os.Process.setThreadPriority(priorityBefore)
            } catch (_: Exception) {
            }
        }

        // The repository owns the build from here on, so there is nothing left to discard.
        repository.publishBuild(accountId, fillConn)
        fillDb = null
        val now = System.currentTimeMillis()
        // The sync time is recorded only after the build has been published.
        p.prefs.edit().putLong("cat_sync_$accountId", now).apply()
        refreshCount.value = refreshCount.value + 1
    } finally {
        // Runs on every exception, including the no-channels case, so a partial build is never
        // left behind; after publishing, fillDb is null and nothing is discarded.
        fillDb?.let { repository.discardBuild(accountId, it) }
    }
}

/**
 * Finds out what a playlist is. If its URL, or the URL of its first live stream, carries an Xtream
 * login that works, the result is an [XtreamPlaylist] for that server. Otherwise it is an
 * [M3uPlaylist] with its live and film counts; a playlist without live channels is rejected.
 */
suspend fun SyncManager.detectPlaylist(account: Account): LoadOutcome {
    var liveCount = 0
    var filmCount = 0
    var firstStreamUrl: String? = null
    scanPlaylist(account) { entry ->
        if (entry.isMovie) {
            filmCount++
        } else {
            liveCount++
            if (firstStreamUrl == null) firstStreamUrl = entry.url
        }
    }
    val playlistUrl = account.m3uUrl
    var login: ParsedLogin? = parseLogin(playlistUrl)
    // Because && binds tighter than ||, the stream URL is tried when the login is missing, lacks a
    // user name or password, or when the URL contains neither "get.php" nor "player_api.php".
    if (login == null || login.username.isNullOrEmpty() || login.password.isNullOrEmpty() ||
        !playlistUrl.contains("get.php", ignoreCase = true) &&
        !playlistUrl.contains("player_api.php", ignoreCase = true)
    ) {
        val streamUrl = firstStreamUrl
        login = if (streamUrl != null) {
            val match = XtreamUrls.streamPattern.matchEntire(streamUrl.trim())
            if (match != null) {
                val host = match.groupValues[1]
                val user = match.groupValues[2]
                val pass = match.groupValues[3]
                // "live" and "hls" are path segments, not user names.
                if (!user.equals("live", ignoreCase = true) && !user.equals("hls", ignoreCase = true)) {
                    // User name and password are percent-decoded, so "a%40b" becomes "a@b" and "+"
                    // becomes a space.
                    ParsedLogin(host, URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(pass, "UTF-8"))
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }
    if (login != null && !login.username.isNullOrEmpty() && !login.password.isNullOrEmpty()) {
        val xtream = Account(
            account.id, account.name, listOf(normalizeServer(login.server)),
            login.username, login.password,
            account.userAgent, account.epgUrl, account.liveFormat, "",
        )
        val authenticated = try {
            // Any failure, such as a network or parse error, counts as not authenticated and falls
            // through to the M3U result.
            SyncManager.fetchAccountInfo(xtream)?.user?.auth == true
        } catch (e: Exception) {
            Log.i("SyncManager", "playlist looks like Xtream but the login didn't work: " + e.message)
            false
        }
        if (authenticated) return XtreamSource(xtream)
    }
    if (liveCount == 0) {
        throw ProviderException(
            if (filmCount > 0) "That playlist only has films, no live channels."
            else "That doesn't look like an M3U playlist (no channels in it).",
            null,
        )
    }
    return M3uSource(liveCount, filmCount)
}

/** Requests [action] from the server at [baseUrl] and hands the response to [consume]. */
suspend fun XtreamClient.fetchFrom(
    baseUrl: String,
    action: String,
    extra: String?,
    consume: (Any?) -> Any?,
): Any? {
    val client = http
    val url = account.buildApiUrl(baseUrl, action, extra ?: "")
    return fetch(client, url) { body -> consume(body) }
}

/** Hides a title on the IO dispatcher, then refreshes the section's browse view and says so. */
suspend fun MainActivity.hideTitle(section: NavSection, account: Account, kind: String, id: String) {
    withContext(Dispatchers.IO) { hideItem(account, kind, id) }
    browseViews[section]?.loadRows(false)
    showToast(3500L, "Hidden. Bring it back in Settings \u203a Movies & Series.")
}

/** Adds the title to the account's hidden films and series ("m:<id>" or "s:<id>"). */
private fun hideItem(account: Account, kind: String, id: String) {
    val prefs = AppSettings.settings().prefs
    val key = "hidden_items_${account.id}"
    val hidden = HashSet(prefs.getStringSet(key, null) ?: emptySet())
    hidden.add("$kind:$id")
    prefs.edit().putStringSet(key, hidden).apply()
}
