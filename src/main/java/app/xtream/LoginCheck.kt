package app.xtream

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CancellationException

/**
 * Lightweight sync-time sign-in check: "can I still reach this server with these
 * credentials". A server that signed in successfully less than [maxAgeMs] ago counts as
 * reachable without another round-trip. Runs under the client's lock.
 *
 * Usage: `val ok = LoginCheck(client, server, maxAgeMs)()`.
 */
class LoginCheck(
    private val client: XtreamClient,
    private val serverIndex: Int,
    private val maxAgeMs: Long,
) {
    suspend operator fun invoke(): Boolean = client.lock.withLock {
        // Out-of-range indexes are clamped, so 5 with three servers checks server 2. An empty list
        // throws here, outside the try.
        val index = serverIndex.coerceIn(0, client.serverRotation.servers.size - 1)
        val now = SystemClock.elapsedRealtime()
        val last = client.lastLoaded[index]
        // A zero timestamp means no sign-in yet. With maxAgeMs 60000, a sign-in at 100000 and now
        // at 130000, 30000 < 60000 gives true.
        if (last > 0L && now - last < maxAgeMs) {
            return@withLock true            // recent sign-in — skip the round-trip
        }
        try {
            val url = Account.apiUrl(client.account, client.serverRotation.servers[index])
            val reply = client.fetch(client.http, url) { client.parseLogin(it) }
            if (reply.user.auth) {
                // Only an accepted sign-in refreshes the timestamp, so a rejected one is retried
                // on the next check.
                client.lastLoaded[index] = SystemClock.elapsedRealtime()
                client.cachedResult = reply
            }
            val serverInfo = reply.server
            Log.i("XtreamClient",
                "login check: username " + client.describeMatch(client.account.username, reply.user.username) +
                    ", password " + client.describeMatch(client.account.password, reply.user.password) +
                    ", allowed formats=" + reply.user.allowedFormats)
            val server = client.serverRotation.servers[index]
            val host = server.substringAfter("://")
            val userInfo = reply.user
            Log.i("XtreamClient",
                "signed in on $host: auth=${userInfo.auth} status=${userInfo.status}" +
                    " connections=${userInfo.activeCons}/${userInfo.maxConnections}" +
                    " stream host=${serverInfo.protocol}://${serverInfo.url}:${serverInfo.port}")
            reply.user.auth
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below does not swallow cancellation.
            throw e
        } catch (e: Exception) {
            Log.w("XtreamClient", "sign-in on server $index failed: ${e.javaClass.simpleName} ${e.message}")
            // Any other failure is logged and reported as not reachable instead of being thrown.
            false
        }
    }
}
