package app.guide

import app.catalog.ChannelRecord
import kotlinx.coroutines.delay

/**
 * Waits until this map of channels by id holds [channel] (the loaded channel list has caught up
 * with it), looking every 100 ms, and gives the entry; the caller bounds the wait with a timeout.
 */
suspend fun LinkedHashMap<Long, ChannelRecord>.awaitEntry(channel: ChannelRecord): ChannelRecord {
    while (true) {
        this[channel.id]?.let { return it }
        delay(100L)
    }
}
