package app.sync

import app.catalog.CatalogWriter
import app.xtream.Category
import app.xtream.LiveStream
import m3u.M3uEntry
import kotlin.jvm.internal.Ref

/**
 * Writes each M3U entry into the catalogue build: its group becomes a category (numbered in the
 * order groups first appear), a live entry becomes a stream with its URL, and a film or series
 * entry is only counted in [filmsLeftOut]. Progress is published every 1000 channels.
 */
class OverlayActionHandler(
    private val filmsLeftOut: Ref.IntRef,
    private val groups: HashMap<Any?, Any?>,
    private val nextStreamId: Ref.LongRef,
    private val writer: CatalogWriter,
    private val lastReported: Ref.LongRef,
    private val manager: SyncManager,
) : (M3uEntry) -> Unit {

    override fun invoke(entry: M3uEntry) {
        if (entry.isMovie) {
            filmsLeftOut.element++
            return
        }
        val groupName = entry.group ?: "Other"
        val categoryId = groups.getOrPut(groupName) {
            val id = (groups.size + 1).toString()
            writer.addChannel(Category(id, groupName))
            id
        } as String
        val streamId = ++nextStreamId.element
        val before = writer.streamCount
        writer.addStream(
            LiveStream(streamId, null, entry.title, entry.logo, entry.tvgId, listOf(categoryId), entry.archiveDays)
        )
        // A name the catalogue skips (blank or a separator line) gets no URL row either.
        if (writer.streamCount == before) return
        writer.streamUrlStmt.bindAll(streamId, entry.url)
        writer.streamUrlStmt.execute()
        val count = writer.streamCount
        if (count - lastReported.element >= 1000L) {
            lastReported.element = count.toLong()
            manager.sendStatus("Loading playlist", String.format("%,d", count))
        }
    }
}
