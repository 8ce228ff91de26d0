/*
 * Refreshes one account's TV guide by streaming a playlist XMLTV feed and, if configured, an extra
 * guide URL into a Database held in a shared reference. syncNow first works out a time window from
 * the channels' archive days and the epg_days preference and loads the favourite guide choices. It
 * then runs the playlist fetch and the extra fetch in that order, each through an EpgSyncTask that
 * fills the same reference. A built guide goes to finishGuide, and any guide still held when
 * syncNow exits is discarded in the finally block.
 */
package app.sync

import android.util.Log
import kotlin.jvm.internal.Ref
import app.net.Services
import app.storage.CursorReader
import app.storage.Database
import app.xtream.Account
import app.xtream.XtreamClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.CancellationException

class GuideSync(private val client: Client, private val account: Account) {

    // Guide built by the current run; handed to the store on success, discarded otherwise.
    private val built = Ref.ObjectRef<Database?>()
    /**
     * This is a view onto built.element, and every EpgSyncTask is handed that same reference, so
     * setting it to null here also drops the guide those tasks fill.
     */
    internal var result: Database?
        get() = built.element
        set(value) { built.element = value }
    /**
     * Epoch seconds; archiveStart and epgEnd bound the window that each EpgSyncTask receives.
     */
    private var archiveStart = 0L
    private var epgEnd = 0L
    private var favorites: Map<String, String>? = null

    private var extraGuideUrl = ""

    suspend fun syncNow(scope: CoroutineScope) {
        val settings = client.prefs
        val prefs = settings.prefs
        val database = client.database
        val db = database.db

        val acct = client.repository.openCatalog(account.id) ?: return

        val xtream = client.stateFor(account)
        client.sendStatus("Loading TV guide", "")
        val now = System.currentTimeMillis() / 1000L
        // The channel table's largest archive_days is clamped to 1..3, so 7 gives 3, and a NULL
        // maximum (no rows) becomes 0 and then 1.
        val days = (acct.database.queryLong("SELECT MAX(archive_days) FROM channel") ?: 0L)
            .toInt().coerceIn(1, 3)
        archiveStart = now - days * 86400L
        // With the default of 3 days, epgEnd is now + 259200 seconds.
        epgEnd = now + prefs.getInt("epg_days", 3) * 86400L
        // guide choices made for favourites
        favorites = db.queryList(
            "SELECT fav_key, xid FROM guide_choice WHERE account_id=?",
            arrayOf<Any?>(account.id)
        ) { row -> (row as CursorReader).getStringOrEmpty(0) to row.getStringOrEmpty(1) }.associate { @Suppress("UNCHECKED_CAST") (it as Pair<String, String>) }
        extraGuideUrl = settings.extraGuide ?: ""
        try {
            val llinkhttp = client.guideUrl(account) ?: ""
            // Passed to retrying and called on fallback, so that a retry or the extra guide does
            // not build on a partly filled guide.
            val reset = { result = null }
            var playlistLoaded = false
            try {
                if (llinkhttp.isNotEmpty()) {
                    fetchPlaylistGuide(
                        xtream, reset, { _ -> llinkhttp },
                        EpgSyncTask(built, client as SyncManager, account, false, acct, archiveStart, epgEnd, favorites)
                    )
                    playlistLoaded = true
                } else if (account.hasM3uUrl()) {
                    // An M3U playlist without an XMLTV link simply has no guide.
                    Log.i("SyncManager", "M3U playlist without a TV guide link")
                } else {
                    fetchPlaylistGuide(
                        xtream, reset, { server -> XmltvUrlBuilder(account, 0).invoke(server) as String },
                        EpgSyncTask(built, client as SyncManager, account, false, acct, archiveStart, epgEnd, favorites)
                    )
                    playlistLoaded = true
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A playlist failure is rethrown only when no extra guide is set; otherwise the
                // run goes on with the extra guide alone.
                if (extraGuideUrl.isEmpty()) throw e
                Log.w("SyncManager", "playlist guide failed (${e.message}); using the extra guide on its own")
                reset()
            }
            if (extraGuideUrl.isNotEmpty()) {
                client.sendStatus("Loading extra TV guide", "")
                try {
                    fetchExtraGuide(
                        extraGuideUrl,
                        EpgSyncTask(built, client as SyncManager, account, playlistLoaded, acct, archiveStart, epgEnd, favorites)
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("SyncManager", "extra guide failed: ${e.message}")
                    // Without the playlist guide there is nothing left to keep.
                    if (!playlistLoaded) throw e
                }
            }

            val built = result
            // Null means nothing was built, for example an M3U account without a guide link, yet
            // the sync time is still recorded.
            if (built == null) {
                prefs.edit().putLong("epg_sync_${account.id}", System.currentTimeMillis()).apply()
                return
            }
            client.sendStatus("Finishing TV guide", "")
            // The shift preference is in minutes and is converted to seconds, so 90 gives 5400.
            client.api.finishGuide(account.id, built, prefs.getInt("epg_shift_min", 0) * 60L)
            // Cleared after a successful finish so that the finally block does not discard the
            // guide it just handed over.
            result = null
            prefs.edit().putLong("epg_sync_${account.id}", System.currentTimeMillis()).apply()
            client.refreshCount.value = client.refreshCount.value + 1
        } finally {
            // Runs on every exit, so a guide left over from an exception or cancellation is
            // discarded.
            result?.let { client.api.discardGuide(account.id, it) }
        }
    }

    private suspend fun fetchPlaylistGuide(
        xtream: XtreamClient,
        reset: () -> Unit,
        guideLink: (String) -> String,
        parser: EpgSyncTask,
    ) = withContext(Dispatchers.IO) {
        // retrying supplies the server, guideLink turns it into the feed URL, and the downloaded
        // content goes to the parser.
        xtream.retrying(reset, true) { server -> xtream.download(guideLink(server)) { parser.invoke(it) } }
    }

    private suspend fun fetchExtraGuide(url: String, parser: EpgSyncTask) {
        val http = Services.primaryValue()
        val request = Request.Builder().url(url).build()
        // use closes the response even when the check or the parser throws; a non-success status
        // becomes an IOException that syncNow handles.
        http.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("extra guide: HTTP ${resp.code}")
            parser.invoke(resp)
        }
    }
}
