package app.xtream

import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import app.net.Services

/** Maps an HTTP error status to the exception shown to the user. */
private fun HttpException.toUserMessage(): PlaylistException = when (statusCode) {
    // 401 and 403 produce the same login message.
    403 -> {
        LoginException("The server refused access (HTTP " + statusCode + "). Check the login, or your VPN location may be blocked.")
    }

    401 -> {
        LoginException("The server refused access (HTTP " + statusCode + "). Check the login, or your VPN location may be blocked.")
    }

    404 -> {
        InvalidResponseException("This doesn't look like an Xtream server (HTTP 404). Check the address.", this@toUserMessage)
    }

    else -> {
        NetworkException("The server returned an error (HTTP " + statusCode + ").", this@toUserMessage)
    }
}

/**
 * Xtream Codes client for one account. Every request walks the server order of
 * [serverRotation] on the IO dispatcher; a failing server is marked and the next one is
 * tried. When all servers fail, the last error is turned into a [PlaylistException].
 */
@Suppress("KDocMissingDocumentation")
class XtreamClient(
    private val account: Account,
    /** Servers this client may use for the account. */
    private val serverRotation: ServerRotation,
) {
    private val api: f4.y_2 = Services.primaryValue()

    /** Separate client used for bulk downloads. */
    private val bulk: f4.y_2 = Services.secondary.value
    private val lastLoaded = LongArray(serverRotation.servers.size)

    /** Result of the most recent login request, read by [pendingOverrides]. */
    @Volatile
    private var cachedResult: LoginInfo? = null
    private val cache = e4.d_2()

    /**
     * Describes how the stored value matches the typed one, by length and characters
     * only, never showing the values themselves.
     */
    fun describeMatch(typed: String, stored: String?): String = when {
        // The checks run in order and the first match wins. Values that differ in both case and
        // spacing fall through to the length report.
        stored.isNullOrEmpty() -> "not reported"
        stored == typed -> "matches"
        stored.equals(typed, ignoreCase = true) -> "DIFFERS in capital letters"
        stored.trim() == typed.trim() -> "DIFFERS by spaces"
        else -> "DIFFERS (length ${typed.length} typed vs ${stored.length} stored)"
    }

    /** Downloads [url] with [client] and hands the body to [parse]. */
    private suspend fun <T> fetch(client: f4.y_2, url: String, parse: (ByteArray) -> T): T = coroutineScope {
        parse(client.download(url, Accept.JSON).first)
    }

    /**
     * Bulk request over the [bulk] client with the same failover as [login]; timeouts are
     * reported as a stalled download.
     */
    suspend fun <T> fetchPages(
        path: String,
        query: String = "",
        beforeRetry: () -> Unit = {},
        parse: (ByteArray) -> T,
    ): T = forEachServerRotating(true, beforeRetry) { server ->
        fetch(bulk, server.baseUrl + path + query, parse)
    }

    /**
     * Runs [block] against each server in rotation order until one succeeds. A failed
     * server is marked as failed, a successful one as good. [beforeRetry] runs before every
     * attempt after the first.
     */
    private suspend fun <T> forEachServerRotating(
        bulkDownload: Boolean,
        beforeRetry: () -> Unit = {},
        block: suspend (Server) -> T,
    ): T = withContext(Dispatchers.IO) {
        var attempt = 0
        var lastError: Throwable? = null
        for (index in serverRotation.order()) {
            ensureActive()
            // attempt counts every server tried, so beforeRetry runs before the second and later
            // attempts but never before the first.
            if (attempt++ > 0) {
                beforeRetry()
            }
            try {
                val result = block(serverRotation.servers[index])
                serverRotation.markGood(index)
                return@withContext result
            } catch (e: LoginException) {
                lastError = e
            } catch (e: IOException) {
                lastError = e
                // A cancelled coroutine can surface as an IOException from the download. This
                // rethrows the cancellation instead of marking the server failed and moving on to
                // the next one.
                ensureActive()
            } catch (e: d3.a_2) {
                lastError = e
            } catch (e: MalformedReplyException) {
                lastError = e
            }
            // Only the caught exception types reach this line. Any other exception leaves the loop
            // at once, without marking the server and without trying the remaining ones.
            serverRotation.markFailed(index)
        }
        // PlaylistException subtypes such as LoginException are already user-facing and are
        // rethrown unchanged.
        throw when (val error = lastError) {
            is PlaylistException -> error
            is UnknownHostException -> NetworkException(
                "Can't find the server (DNS). Check the address, or your VPN connection.",
                error,
            )
            is SocketTimeoutException -> NetworkException(
                if (bulkDownload) "The server stopped responding during the download." else "The server isn't responding.",
                error,
            )
            is HttpException -> error.toUserMessage()
            is d3.b_2, is d3.a_2, is EOFException -> InvalidResponseException(
                "The server sent something that isn't valid Xtream data.",
                error,
            )
            is MalformedReplyException -> InvalidResponseException(error.message ?: "Unexpected reply", error)
            // lastError stays null only when order() yields no index at all.
            null -> NetworkException("No servers configured", null)
            else -> NetworkException(error.message ?: error.javaClass.simpleName, error)
        }
    }

    /**
     * Username and password as reported by the provider in the last login, when they
     * differ from the account's own; null otherwise or before any login.
     */
    val pendingOverrides: Pair<String, String>?
        get() {
            val cachedInfo = cachedResult?.user ?: return null
            // A null or empty value from the provider falls back to the account's own. For
            // example, provider ("", "p2") with account ("u1", "p1") gives ("u1", "p2").
            val canonical = Pair(
                cachedInfo.username?.ifEmpty { null } ?: account.username,
                cachedInfo.password?.ifEmpty { null } ?: account.password,
            )
            if (canonical.first == account.username &&
                canonical.second == account.password
            ) {
                return null
            }
            return canonical
        }

    /** Logs in on the first reachable server and validates the returned account state. */
    suspend fun login(): LoginInfo {
        val info = forEachServerRotating(false) { server ->
            fetch(api, server.baseUrl + URL_PLAYER) { it.decodeBytes<LoginInfo>() }.also {
                // This is stored before validate runs, so pendingOverrides also reflects a login
                // that the provider then rejects.
                cachedResult = it
            }
        }
        validate(info.user)
        return info
    }

    /** Throws if the provider rejected the credentials or the account isn't active. */
    private fun validate(user: AuthInfo) {
        // A false auth flag wins over any status value.
        if (!user.auth) throw LoginException(user.message ?: "The provider rejected this username or password.")
        user.status?.lowercase()?.let { status ->
            if (status != "active") {
                // The status is lowercased first, so "Expired" also maps to
                // SubscriptionExpiredException. Any other non-active status becomes a
                // LoginException carrying the provider message.
                if (status == "expired") throw SubscriptionExpiredException("This subscription has expired.", null)
                val suffix = if (user.message == null) "" else " – ${user.message}"
                throw LoginException("Account status: ${user.status}$suffix")
            }
        }
    }

}
