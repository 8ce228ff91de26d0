package app.xtream

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Reads a server address as typed or pasted: a bare host ("provider.example:8080"), a base URL,
 * or a full get.php / player_api.php link with its credentials. The server is the scheme, host,
 * port and any path before the script name; user name and password come from the query when it
 * has them. Returns null when the text does not parse as an http(s) address.
 */
fun parseLogin(text: String): ParsedLogin? {
    val trimmed = text.trim()
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.contains("://")) trimmed else "http://$trimmed"
    val url = withScheme.toHttpUrlOrNull() ?: return null
    val segments = url.pathSegments.filter { it.isNotEmpty() }
    val scriptAt = segments.indexOfFirst { it.endsWith(".php", ignoreCase = true) }
    val base = if (scriptAt >= 0) segments.subList(0, scriptAt) else segments
    val port = if (url.port == HttpUrl.defaultPort(url.scheme)) "" else ":${url.port}"
    val server = "${url.scheme}://${url.host}$port" + base.joinToString("") { "/$it" }
    return ParsedLogin(server, url.queryParameter("username"), url.queryParameter("password"))
}

/** A server address in the form the accounts keep: with a scheme and without trailing slashes. */
fun normalizeServer(server: String): String {
    val trimmed = server.trim().trimEnd('/')
    return if (trimmed.contains("://")) trimmed else "http://$trimmed"
}

/** A copy of the account with the named fields changed. */
fun Account.copy(
    id: Long = this.id,
    name: String? = this.name,
    servers: List<*> = this.servers,
    username: String = this.username,
    password: String = this.password,
    userAgent: String? = this.userAgent,
    epgUrl: String = this.epgUrl,
    liveFormat: String = this.liveFormat,
    m3uUrl: String = this.m3uUrl,
): Account = Account(id, name, servers, username, password, userAgent, epgUrl, liveFormat, m3uUrl)


