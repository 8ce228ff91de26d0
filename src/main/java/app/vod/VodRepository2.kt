package app.vod

import android.util.Log
import android.util.LruCache
import app.network.Mapper
import app.catalog.VodDirectory
import app.storage.MappingFunction
import app.stream.Strings
import app.sync.SettingsStore
import app.xtream.Account
import app.xtream.XtreamClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** VOD repository with small LRU caches for movie and series detail lookups. */
class VodRepository2(
    @JvmField
    val movieDirs: VodDirectory,
    @JvmField
    val seriesDirs: VodDirectory,
    val prefs: SettingsStore,
    val store: Mapper,
) {
    @JvmField val movies: VodDirectory = movieDirs
    @JvmField val series: VodDirectory = seriesDirs
    fun getMovieDirs(): VodDirectory = movieDirs
    fun getSeriesDirs(): VodDirectory = seriesDirs

    val syncCount = MutableStateFlow(0)
    /**
     * LruCache counts entries here, so this holds at most 60 movie details and the series cache at
     * most 20.
     */
    val movieCache = LruCache<String, MovieInfo>(60)
    val seriesCache = LruCache<String, SeriesInfo>(20)

    /**
     * An entry under this account's key wins, then a "*:" entry shared across accounts; a fetched
     * result is stored under the account key only.
     */
    suspend fun getMovieInfo(account: Account, vodId: Long): MovieInfo? =
        movieCache["${account.id}:$vodId"] ?: movieCache["*:" + vodId] ?: try {
        withContext(Dispatchers.IO) {
            (store(account) as XtreamClient).fetchPages(
                "get_vod_info",
                Strings.param(vodId, "vod_id="),
                null,
                { MappingFunction(19).invoke(it) as MovieInfo },
            )
        }.also { movieCache.put("${account.id}:$vodId", it) }
    } catch (e: Exception) {
        // A failed fetch returns null and is not cached, so the next call tries the network again.
        Log.w("VodRepo", "movie info $vodId: ${e.message}")
        null
    }

    suspend fun getSeriesInfo(account: Account, vodId: Long): SeriesInfo? =
        seriesCache["${account.id}:$vodId"] ?: seriesCache["*:" + vodId] ?: try {
        withContext(Dispatchers.IO) {
            (store(account) as XtreamClient).fetchPages(
                "get_series_info",
                Strings.param(vodId, "series_id="),
                null,
                { MappingFunction(20).invoke(it) as SeriesInfo },
            )
        }.also { seriesCache.put("${account.id}:$vodId", it) }
    } catch (e: Exception) {
        Log.w("VodRepo", "series info $vodId: ${e.message}")
        null
    }

    /** Whether [item] is on [account]'s My List (the watchlist). */
    fun isInMyList(account: Account, item: VodItem): Boolean =
        app.network.AppSettings.localStore().watchlist(account.id)
            .any { (it as app.storage.WatchlistEntry).key == item.key() }

    /** Adds [item] to [account]'s My List, or takes it off; true when it is on the list now. */
    fun toggleMyList(account: Account, item: VodItem): Boolean {
        val store = app.network.AppSettings.localStore()
        return store.db.runInTransaction(app.storage.WatchlistProgressTask(store, account.id, item.key(), item.name, item.image)) as Boolean
    }

    fun toggleMyList(account: Account, entry: app.guide.MediaItem): Boolean = toggleMyList(account, (entry as app.guide.VodItem).item)

    /** The series a saved episode belongs to, if the account's library still holds it. */
    fun findSeries(account: Account, progress: app.storage.PlaybackProgress): VodItem? =
        progress.seriesId?.let { seriesDirs.open(account.id)?.findItem(it) }

    /** The film a saved playback ("m:<id>") is of, if the account's library still holds it. */
    fun findVod(progress: app.storage.PlaybackProgress, account: Account): VodItem? =
        progress.key.substringAfter("m:").toLongOrNull()?.let { movieDirs.open(account.id)?.findItem(it) }

    /** Sets a reminder for the programme, or clears the one set; true when it is set now. */
    fun toggleReminder(account: Account, channel: app.catalog.ChannelRecord, programme: app.epg.Programme): Boolean {
        val store = app.network.AppSettings.localStore()
        val reminder = app.storage.Reminder(programme.start, channel.favKey, channel.name, programme.title)
        return store.db.runInTransaction(app.storage.ContentTask(1, account.id, store, reminder)) as Boolean
    }

    /** The saved playback of the episodes with these keys ("e:<id>"), by key. */
    @Suppress("UNCHECKED_CAST")
    fun loadEpisodeProgress(account: Account, keys: List<String>): Map<String, app.storage.PlaybackProgress> =
        app.network.AppSettings.localStore().progressByKeys(account.id, keys) as Map<String, app.storage.PlaybackProgress>

    /** The saved playback of a film, under its key ("m:<id>"). */
    fun loadMovieProgress(account: Account, item: VodItem): Map<String, app.storage.PlaybackProgress> =
        loadEpisodeProgress(account, listOf(item.key()))
}
