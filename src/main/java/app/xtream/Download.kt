package app.xtream

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer

/** What a request asks the server for. */
enum class Accept(val mediaTypes: String) {
    JSON("application/json, text/plain;q=0.9, */*;q=0.5"),
}

/**
 * GETs [url] and reads the whole body. A status outside 2xx throws [HttpException] with that
 * status; connection failures throw the IOException OkHttp raised.
 */
fun OkHttpClient.download(url: String, accept: Accept): Pair<Buffer, Headers> {
    val request = Request.Builder().url(url).header("Accept", accept.mediaTypes).build()
    newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw HttpException(response.code)
        val body = Buffer()
        body.writeAll(response.body.source())
        return Pair(body, response.headers)
    }
}
