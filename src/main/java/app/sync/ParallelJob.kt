package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import okhttp3.OkHttpClient
import okhttp3.Request

/** Probes a list of URLs at once: for each, whether it answers with a status from 200 to 399. */
object ParallelJob {
    suspend fun run(scope: CoroutineScope, list: List<*>, client: OkHttpClient): List<Boolean> =
        list.map { url ->
            scope.async(Dispatchers.IO) {
                try {
                    client.newCall(Request.Builder().url(url.toString()).build()).execute().use { it.code in 200..399 }
                } catch (e: java.io.IOException) {
                    false
                } catch (e: IllegalArgumentException) {
                    false
                }
            }
        }.awaitAll()
}
