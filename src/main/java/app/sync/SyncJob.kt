package app.sync

import app.epg.EpgStore
import app.storage.CursorReader
import kotlinx.coroutines.CoroutineScope

/**
 * A guide lookup run off the main thread. Kind 7 (the only one) lists the guide's channels whose
 * name or XMLTV id holds [query], as (XMLTV id, name) pairs by name, for picking a channel's guide.
 */
class SyncJob(private val store: EpgStore, private val query: String, private val kind: Int) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val pattern = "%" + EpgStore.escapeLike(query.trim()) + "%"
        return store.database.queryList(
            "SELECT xid, name FROM ech WHERE name LIKE ? ESCAPE '\\' OR xid LIKE ? ESCAPE '\\' ORDER BY name LIMIT 60",
            arrayOf<Any?>(pattern, pattern),
        ) { row: CursorReader -> Pair(row.getStringOrEmpty(0), row.getStringOrNull(1) ?: row.getStringOrEmpty(0)) }
    }
}
