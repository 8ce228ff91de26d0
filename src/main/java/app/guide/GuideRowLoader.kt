package app.guide

import android.util.Log
import app.catalog.ChannelRecord
import app.epg.Programme
import app.network.AppSettings
import app.sync.TaskContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the programme data for a page of guide rows off the main thread and paints it when it lands,
 * retrying a few times on failure.
 */
class GuideRowLoader(
    private val row: Int,
    private val loader: ChannelPager,
    private val start: Int,
    private val end: Int,
    private val count: Int,
    private val ids: List<ChannelRecord>,
    private val callback: (Long) -> Any?,
) {

    suspend fun load() {
        val (loaded, programmes, failure) = withContext(Dispatchers.IO) { gatherProgrammes(ids, callback) }
        // A newer generation started during the IO read, so these results are dropped.
        if (row != loader.generation) return
        // cursor caps retries at 5; each failure reloads page count after 1.5 s.
        if (failure != null && loader.cursor < 5) {
            loader.cursor++
            Log.w("Guide", "can't read programmes (rows $start-$end): ${failure.javaClass.simpleName} ${failure.message}")
            AppSettings.profiles.launch { RetryDelay(row, loader, count).run() }
            return
        }
        // The page leaves the cache here, on success or once retries run out.
        loader.pendingPages.remove(count)
        // Once the retries are used up, paint with whatever did load.
        loaded.forEachIndexed { k, idInt ->
            loader.groupCache[start + k] = idInt
            // A negative id marks a row with no channel and gets an empty list.
            loader.pageCache[start + k] = if (idInt < 0) emptyList() else programmes[k] ?: emptyList()
        }
        loader.source.invoke()
    }
}

/**
 * Matches a page's channels to their guides and reads their programmes (TaskContinuation kind 4):
 * the guide channel id of each row (negative for none), its programmes, and the failure if any.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun CoroutineScope.gatherProgrammes(ids: List<ChannelRecord>, callback: (Long) -> Any?): Triple<IntArray, Array<List<Programme>?>, Exception?> =
    (TaskContinuation(ids, callback, null, 4) as (suspend CoroutineScope.() -> Any?)).invoke(this) as Triple<IntArray, Array<List<Programme>?>, Exception?>
