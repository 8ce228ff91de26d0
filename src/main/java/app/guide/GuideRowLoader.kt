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
        // TaskContinuation kind 4 matches the page's channels to their guides and reads their programmes.
        @Suppress("UNCHECKED_CAST")
        val gather = TaskContinuation(ids, callback, null, 4) as (suspend CoroutineScope.() -> Any?)
        @Suppress("UNCHECKED_CAST")
        val result = withContext(Dispatchers.IO, gather) as Triple<IntArray, Array<List<Programme>?>, Exception?>
        val (loaded, programmes, failure) = result
        // A newer generation started during the IO read, so these results are dropped.
        if (row != loader.generation) return
        // hasMatch caps retries at 5; each failure reloads page count after 1.5 s.
        if (failure != null && loader.hasMatch < 5) {
            loader.hasMatch++
            Log.w("Guide", "can't read programmes (rows $start-$end): ${failure.javaClass.simpleName} ${failure.message}")
            AppSettings.profiles.launch { RetryDelay(row, loader, count).run() }
            return
        }
        // The page leaves the cache here, on success or once retries run out.
        loader.pageCache.remove(count)
        // Once the retries are used up, paint with whatever did load.
        loaded.forEachIndexed { k, idInt ->
            loader.channels[start + k] = idInt
            // A negative id marks a row with no channel and gets an empty list.
            loader.groupCache[start + k] = if (idInt < 0) emptyList() else programmes[k] ?: emptyList()
        }
        loader.cursor.refresh()
    }
}
