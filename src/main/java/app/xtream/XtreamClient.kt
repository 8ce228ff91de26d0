package app.xtream

import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import app.net.Services
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.JsonReader
import okhttp3.OkHttpClient
import okio.BufferedSource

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
    @JvmField val account: Account,
    /** Servers this client may use for the account. */
    @JvmField val serverRotation: ServerRotation,
) {
    @JvmField val http: OkHttpClient = Services.primaryValue()

    /** Separate client used for bulk downloads. */
    private val bulk: OkHttpClient = Services.secondaryLazy.value
    /** Per server, elapsedRealtime of its last accepted sign-in; 0 when none. */
    @JvmField val lastLoaded = LongArray(serverRotation.servers.size)


    /** The names callers read these under: the HTTP client, the server list, the sign-in times and answer. */
    val client: OkHttpClient get() = http
    val actions: ServerRotation get() = serverRotation
    val fetchedAt: LongArray get() = lastLoaded
    val server: ServerRotation get() = serverRotation
    @JvmField val rotation: ServerRotation = serverRotation
    fun getServerRotation(): ServerRotation = serverRotation
    fun pendingOverrides(): Pair<String, String>? = pendingOverrides

    /** The quick sign-in check of one server (LoginCheck); true when it is usable. */
    suspend fun testConnection(serverIndex: Int, maxAgeMs: Long): Boolean = LoginCheck(this, serverIndex, maxAgeMs)()
    var lastInfo: LoginInfo?
        get() = cachedResult
        set(value) { cachedResult = value }

    companion object {
        /**
         * GETs [url] with [http], reads the reply's bytes with [read] (ResponseParser) and returns
         * the sign-in answer they hold.
         */
        @JvmStatic
        suspend fun fetchFromApi(client: XtreamClient, http: OkHttpClient, url: String, read: (okhttp3.Response) -> Any?): LoginInfo =
            withContext(Dispatchers.IO) {
                val bytes = http.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw HttpException(response.code)
                    read(response) as ByteArray
                }
                client.parseLogin(okio.Buffer().write(bytes))
            }
    }

    /** Result of the most recent login request, read by [pendingOverrides]. */
    @Volatile
    var cachedResult: LoginInfo? = null
    val lock = Mutex()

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
    suspend fun <T> fetch(client: OkHttpClient, url: String, parse: (BufferedSource) -> T): T = coroutineScope {
        parse(client.download(url, Accept.JSON).first)
    }

    /**
     * Bulk request over the [bulk] client with the same failover as [login]; timeouts are
     * reported as a stalled download.
     */
    suspend fun <T> fetchPages(
        path: String,
        query: String? = "",
        beforeRetry: (() -> Unit)? = {},
        parse: (BufferedSource) -> T,
    ): T = forEachServerRotating(true, beforeRetry ?: {}) { server ->
        fetch(bulk, account.buildApiUrl(server, path, query ?: ""), parse)
    }

    /** Runs [block] with each server in rotation order until one succeeds; [reset] runs before every retry. */
    suspend fun <T> retrying(reset: () -> Unit, bulkDownload: Boolean, block: suspend (String) -> T): T =
        forEachServerRotating(bulkDownload, reset, block)

    /** GETs [url] over the bulk client and hands the successful response to [parse]. */
    fun <T> download(url: String, parse: (okhttp3.Response) -> T): T =
        bulk.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(response.code)
            parse(response)
        }

    /**
     * Runs [block] against each server in rotation order until one succeeds. A failed
     * server is marked as failed, a successful one as good. [beforeRetry] runs before every
     * attempt after the first.
     */
    suspend fun <T> forEachServerRotating(
        bulkDownload: Boolean,
        beforeRetry: () -> Unit = {},
        block: suspend (String) -> T,
    ): T = withContext(Dispatchers.IO) {
        var attempt = 0
        var lastError: Throwable? = null
        for (index in serverRotation.orderedServers()) {
            ensureActive()
            // attempt counts every server tried, so beforeRetry runs before the second and later
            // attempts but never before the first.
            if (attempt++ > 0) {
                beforeRetry()
            }
            try {
                val result = block(serverRotation.servers[index])
                serverRotation.select(index)
                return@withContext result
            } catch (e: LoginException) {
                lastError = e
            } catch (e: IOException) {
                lastError = e
                // A cancelled coroutine can surface as an IOException from the download. This
                // rethrows the cancellation instead of marking the server failed and moving on to
                // the next one.
                ensureActive()
            } catch (e: JsonDataException) {
                lastError = e
            } catch (e: InvalidResponseException) {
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
            is JsonEncodingException, is JsonDataException, is EOFException -> InvalidResponseException(
                "The server sent something that isn't valid Xtream data.",
                error,
            )
            is InvalidResponseException -> InvalidResponseException(error.message ?: "Unexpected reply", error)
            // lastError stays null only when orderedServers() yields no index at all.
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
            login(server).also {
                // This is stored before validate runs, so pendingOverrides also reflects a login
                // that the provider then rejects.
                cachedResult = it
            }
        }
        validate(info.user)
        return info
    }

    private fun readUserInfo(reader: JsonReader): UserInfo? {
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
            reader.skipValue()
            return null
        }
        var auth = false
        var status: String? = null
        var expDate: Long? = null
        var maxConnections: Int? = null
        var activeCons: Int? = null
        var message: String? = null
        var username: String? = null
        var password: String? = null
        val formats = ArrayList<String>()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "auth" -> auth = when (reader.peek()) {
                    JsonReader.Token.BOOLEAN -> reader.nextBoolean()
                    JsonReader.Token.NULL -> reader.nextNull<Any>().let { false }
                    else -> reader.nextString().trim().let { it == "1" || it.equals("true", true) }
                }
                "status" -> status = readText(reader)
                "exp_date" -> expDate = readText(reader)?.toLongOrNull()
                "max_connections" -> maxConnections = readText(reader)?.toIntOrNull()
                "active_cons" -> activeCons = readText(reader)?.toIntOrNull()
                "message" -> message = readText(reader)?.ifEmpty { null }
                "username" -> username = readText(reader)
                "password" -> password = readText(reader)
                "allowed_output_formats" -> if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                    reader.beginArray()
                    while (reader.hasNext()) readText(reader)?.let { formats.add(it) }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return UserInfo(auth, status, expDate, maxConnections, activeCons, message, username, password, formats)
    }

    private fun readServerInfo(reader: JsonReader): ServerInfo {
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
            reader.skipValue()
            return ServerInfo(null, null, null, null, null)
        }
        var timezone: String? = null
        var now: Long? = null
        var url: String? = null
        var port: String? = null
        var protocol: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "timezone" -> timezone = readText(reader)
                "timestamp_now" -> now = readText(reader)?.toLongOrNull()
                "url" -> url = readText(reader)
                "port" -> port = readText(reader)
                "server_protocol" -> protocol = readText(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return ServerInfo(timezone, now, url, port, protocol)
    }

    /** A string, number or boolean as text; null for JSON null, objects and arrays. */
    private fun readText(reader: JsonReader): String? = when (reader.peek()) {
        JsonReader.Token.STRING, JsonReader.Token.NUMBER -> reader.nextString()
        JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
        else -> {
            reader.skipValue()
            null
        }
    }


    /**
     * Signs in on [server] alone and returns the provider's answer, whether or not it accepted
     * the credentials. HTTP errors throw [HttpException]; a reply that is not Xtream data throws a
     * Moshi exception or EOFException.
     */
    suspend fun login(server: String): LoginInfo = fetch(http, Account.apiUrl(account, server)) { parseLogin(it) }

    /** Reads a player_api.php sign-in answer: its user_info and server_info objects. */
    fun parseLogin(source: BufferedSource): LoginInfo {
        val reader = JsonReader.of(source)
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT) throw JsonDataException("Expected an object but was ${reader.peek()}")
        var user: UserInfo? = null
        var server = ServerInfo(null, null, null, null, null)
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "user_info" -> user = readUserInfo(reader)
                "server_info" -> server = readServerInfo(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return LoginInfo(user ?: throw JsonDataException("No user_info in the reply"), server)
    }

    /** Throws if the provider rejected the credentials or the account isn't active. */
    private fun validate(user: UserInfo) {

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
