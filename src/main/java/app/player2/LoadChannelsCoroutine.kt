/*
 * Loads a channel's streams on the IO dispatcher, then records each stream's health and any update
 * mode other than WHOLE on the LivePlayer, and starts playback with the variant selector's first
 * choice. If the player's requestGeneration no longer equals this object's index, the load stops
 * before changing any player state. loadProgramme waits briefly, looks up programme details on IO
 * and binds them to the guide screen.
 */
package app.player2

import app.catalog.ChannelDao
import app.catalog.ChannelItem
import app.catalog.ChannelRecord
import app.storage.StreamHealth
import app.sync.AppJob
import kotlinx.coroutines.CoroutineScope
import app.stream.Pool
import app.epg.EpgStore
import app.epg.Programme
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Loads a channel's streams for the live player, or a programme's details for the guide. */
class LoadChannelsCoroutine(
    private val query: ChannelRecord,
    private val index: Int
) {
    suspend fun loadChannels(state: LivePlayer, source: ChannelDao, account: Account) {
        val (channels, healthByChannel, learned) =
            withContext(Dispatchers.IO, AppJob(source, query, state, account, null, 1) as suspend CoroutineScope.() -> Triple<List<ChannelItem>, Map<Long, StreamHealth>, Map<String, Int>>)
        // A load whose index no longer matches requestGeneration drops its results, so a slower,
        // older request cannot replace a newer channel's streams.
        if (index != state.requestGeneration) return
        state.healthByStream = healthByChannel
        for (item in channels) {
            val health = healthByChannel[item.id]
            val entries = UpdateInfo.entries
            // The stream's own health entry decides first, then the first learned key;
            // an index that matches no mode falls back to WHOLE.
            val resolved = run {
                // A negative way counts as unset and falls through to the learned keys; for
                // example, way 2 picks the third UpdateInfo entry, and way 99 resolves to WHOLE.
                val way = health?.way?.takeIf { it >= 0 }
                if (way != null) return@run entries.getOrNull(way) ?: UpdateInfo.WHOLE
                for (key in Pool.streamKeys(item, health?.codec)) {
                    val learnedWay = learned[key] ?: continue
                    return@run entries.getOrNull(learnedWay) ?: UpdateInfo.WHOLE
                }
                UpdateInfo.WHOLE
            }
            // WHOLE is never written, so a stream missing from modeByStream means WHOLE; entries
            // already in the map are not removed here.
            if (resolved != UpdateInfo.WHOLE) {
                state.modeByStream[item.id] = resolved
            }
        }
        // Without a playlist source the method returns quietly: no playback starts and no failure
        // event is sent.
        val client = state.playlistSource ?: return
        val catalog = client.serverRotation
        val selector = VariantSelector(channels, catalog.orderedServers(), catalog.servers)
        state.variantSelector = selector
        val attempt = selector.currentSelection()
        // A null selection, such as an empty channel list, is reported to the UI as ChannelFailed
        // instead of starting playback.
        if (attempt == null) {
            state.uiEvents.value = ChannelFailed(query, "This channel has no streams.")
        } else {
            state.startPlayback(attempt)
        }
    }

    suspend fun loadProgramme(
        activity: MainActivity,
        programme: Programme,
        store: EpgStore
    ) {
        // If the coroutine is cancelled during this delay, the store lookup and the binding never
        // run.
        delay(140L)
        val details = withContext(Dispatchers.IO) {
            store.findProgramme(index, programme)
        }
        activity.guideScreen.bindProgramme(query, programme, details)
    }
}
