/*
 * Rebuilds one account's film or series catalogue in a writable staging database, then hands it to
 * the directory in place of the live one. Categories and streams both go through one CacheStore,
 * and indexing runs at background priority. After the commit, a sync timestamp is saved and the
 * counter is bumped. Until the commit succeeds, any exit through the finally discards the stage.
 */
package app.vod

import android.os.Process
import app.epg.ImportLambda
import app.storage.Database
import app.stream.Pool
import app.util.prepareFile
import app.xtream.Account
import app.xtream.XtreamClient
import kotlin.jvm.internal.Ref

/**
 * Streams the get_vod_streams / get_series dump into a per-account sqlite file.
 * Categories are fetched and written first; the file is then indexed and swapped in,
 * and a staged file left behind by a failure is discarded.
 * Returns the sync counter's value from before this sync.
 */
suspend fun vodSync(
    repo: VodRepository2,
    account: Account,
    kind: VodKind,
    report: (phase: String, detail: String) -> Unit,
): Int {
    val client = repo.store(account) as XtreamClient
    val kindName = if (kind == VodKind.MOVIE) "films" else "series"
    val dirs = if (kind == VodKind.MOVIE) repo.movieDirs else repo.seriesDirs
    val accountId = account.id
    prepareFile(dirs.stageFile(accountId))
    var stage: Database? = Pool.open(dirs.stageFile(accountId).path, writable = true)
    var done = false
    try {
        val sqlite = CacheStore(stage!!, kind)
        report("Loading $kindName", "")

        val catAction = if (kind == VodKind.MOVIE) "get_vod_categories" else "get_series_categories"
        client.fetchPages(catAction, null, { CacheClearer(sqlite, 0).invoke() }) { sqlite.category(it) }

        val count = Ref.IntRef()
        val streamAction = if (kind == VodKind.MOVIE) "get_vod_streams" else "get_series"
        client.fetchPages(streamAction, null, { CacheClearer(sqlite, 1).invoke() }, ImportLambda(sqlite, kind, count, report, kindName))

        // The writer is closed before its item count is read and before the stage is indexed
        // directly.
        sqlite.close()
        val n = sqlite.itemCount

        report("Organising $kindName", String.format("%,d", n))
        val prevTid = Process.myTid()
        // If the current priority cannot be read, 0 is what gets restored afterwards.
        val prevPrio = try {
            Process.getThreadPriority(prevTid)
        } catch (_: Exception) {
            0
        }
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        } catch (_: Exception) {
        }
        try {
            val db = stage
            db.execute("CREATE INDEX IF NOT EXISTS item_added ON item(added)")
            db.execute("CREATE INDEX IF NOT EXISTS item_cat_sort ON item_cat(cat, sort)")
            db.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('schema', ?)", "1")
            // ANALYZE runs after the indexes are built so the query planner's statistics cover
            // them.
            db.execute("ANALYZE")
        } finally {
            try {
                Process.setThreadPriority(prevPrio)
            } catch (_: Exception) {
            }
        }

        dirs.commit(accountId, stage)
        // Clearing stage and setting done keep the finally from discarding a file the directory
        // now holds.
        stage = null
        done = true

        val prefKey = if (kind == VodKind.MOVIE) "movie" else "series"
        // The key carries kind and account, e.g. account 7 syncing films writes vod_sync_movie_7.
        repo.prefs.prefs.edit().putLong("vod_sync_" + prefKey + "_" + accountId, System.currentTimeMillis()).apply()
        // A counter at 3 becomes 4, and this sync returns 3.
        val value = repo.syncCount.value
        repo.syncCount.value = value + 1
        return value
    } finally {
        if (!done) {
            stage?.let { dirs.discard(accountId, it) }
        }
    }
}
