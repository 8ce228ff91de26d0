package app.sync

import app.xtream.Account
import app.xtream.Category
import com.squareup.moshi.JsonReader
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import m3u.M3uEntry
import m3u.M3uParser
import okio.BufferedSource

/** Loads [account]'s M3U playlist into a new catalogue and publishes it (SyncTask kind 2). */
suspend fun SyncManager.syncM3uAccount(account: Account): Any? = runSyncTask(account, 2)

/** Runs SyncTask [variant] for [account]: 0 re-merges the stored catalogue, 1 finds the parts due, 2 loads the M3U playlist. */
suspend fun SyncManager.runSyncTask(account: Account, variant: Int): Any? = coroutineScope {
    val task = SyncTask(this@runSyncTask, account, null, variant)
    suspendCoroutineUninterceptedOrReturn<Any?> { cont -> task.invoke(this, cont) }
}

/** Reads [account]'s playlist once and hands every entry to [onEntry], storing nothing. */
suspend fun SyncManager.scanPlaylist(account: Account, onEntry: (M3uEntry) -> Unit) {
    withContext(Dispatchers.IO) {
        openPlaylist(account) { source -> M3uParser.parse(source, {}, onEntry) }
    }
}

/**
 * Reads an Xtream category list (a JSON array of objects with category_id and category_name) and
 * hands each category to [onCategory]; returns how many there were. A reply that is not a list
 * holds no categories.
 */
fun readCategories(source: BufferedSource, onCategory: (Category) -> Unit): Int {
    val reader = JsonReader.of(source)
    reader.isLenient = true
    if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) {
        reader.skipValue()
        return 0
    }
    var count = 0
    reader.beginArray()
    while (reader.hasNext()) {
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
            reader.skipValue()
            continue
        }
        var id: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
                continue
            }
            when (key) {
                "category_id" -> id = reader.nextString()
                "category_name" -> name = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (id != null) {
            onCategory(Category(id, name ?: ""))
            count++
        }
    }
    reader.endArray()
    return count
}
