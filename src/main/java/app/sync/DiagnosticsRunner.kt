package app.sync

import app.net.NetworkState
import app.xtream.CheckKind
import app.xtream.ServerCheck
import app.xtream.XtreamClient
import app.xtream.probeServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.net.UnknownHostException

/**
 * Runs the health check and turns the facts into plain-English findings.
 *
 * The internet probe and every server probe are started before any of them is awaited, so a full check
 * waits for the slowest probe, not the sum of all of them. The first failing layer wins and explains
 * itself in words an ordinary user understands.
 *
 * A channel probe is extra evidence: it separates "the whole provider is down" from "this one channel
 * has broken links".
 */
class DiagnosticsRunner(
    private val xtream: XtreamClient,
    private val observedNetwork: NetworkState,
    /** A stream probe verdict from this session, if one was made – extra, better evidence. */
    private val channelProbe: ChannelReport?,
) {
    /**
     * Every probe runs in the given scope, so cancelling that scope cancels the whole check.
     */
    suspend fun run(scope: CoroutineScope): Diagnosis {
        // The kinds of evidence are independent, so all of them are started before any is awaited.
        val hasInternet = scope.async { observedNetwork.isReachable() }
        // Accounts with an M3U URL get one check for the whole account; other accounts get one
        // probe per page source.
        val pendingChecks = if (xtream.account.hasM3uUrl()) {
            // A single check for the whole account.
            listOf(scope.async { xtream.check() })
        } else {
            // One probe per source, by its index, for at most MAX_CHECKS sources.
            val sources = xtream.serverRotation.servers.indices.take(MAX_CHECKS)
            // Only the first MAX_CHECKS indices are probed; with 6 sources, indices 0 to 3 are
            // checked.
            sources.map { scope.async { xtream.probeServer(it) } }
        }
        // Awaiting only after every probe has started keeps the probes overlapping.
        val networkUp = hasInternet.await()
        val serverChecks = pendingChecks.awaitAll()

        val nowEpochSeconds = System.currentTimeMillis() / 1000
        val networkState = observedNetwork
        val findings = ArrayList<HealthCheck>()

        // --- Network layer ---------------------------------------------------------------------
        findings += if (networkState.connected) {
            HealthCheck(CheckSeverity.OK, "Network", "connected")
        } else {
            HealthCheck(CheckSeverity.BAD, "Network", "the Fire Stick isn't connected")
        }
        if (networkState.connected) {
            findings += if (networkUp) {
                HealthCheck(CheckSeverity.OK, "Internet", "reachable")
            } else {
                HealthCheck(CheckSeverity.BAD, "Internet", "not reachable")
            }
        }
        findings += when {
            networkState.onVpnButBypassed -> HealthCheck(CheckSeverity.WARN, "VPN", "running, but this app isn't using it")
            networkState.throughVpn -> HealthCheck(CheckSeverity.OK, "VPN", "on (this app goes through it)")
            else -> HealthCheck(CheckSeverity.OK, "VPN", "off")
        }

        // --- Provider layer (every checked server gets its own row) ----------------------------
        for (server in serverChecks) {
            // The index is shown one-based, so index 0 reads "Server 1 …"; a lone server gets no
            // number.
            val label = if (serverChecks.size > 1) "Server ${server.index + 1} ${server.host}" else "Server ${server.host}"
            findings += when (server.kind) {
                CheckKind.OK -> HealthCheck(CheckSeverity.OK, label, "working")
                CheckKind.LOGIN_REJECTED -> HealthCheck(CheckSeverity.BAD, label, "login rejected: ${server.problem}")
                else -> HealthCheck(CheckSeverity.BAD, label, server.problem)
            }
        }
        // Account facts come from the first server that answered OK; if none did, user is null and
        // the account rows are skipped.
        val reachable = serverChecks.firstOrNull { it.kind == CheckKind.OK }
        val user = reachable?.login?.user

        // --- Account layer ---------------------------------------------------------------------
        val status = user?.status
        val expiry = user?.expDate
        // An expiry of 0 or less is never treated as expired, and a date still in the future isn't
        // either.
        val expiredByDate = expiry != null && expiry in 1 until nowEpochSeconds
        // Expired by date or by status; any other status than "active" counts as an inactive account.
        val expired = expiredByDate || status.equals("expired", ignoreCase = true)
        // Expired wins over inactive, and a missing status never makes an account inactive.
        val inactive = !expired && status != null && !status.equals("active", ignoreCase = true)
        val maxConnections = user?.maxConnections
        val activeConnections = user?.activeCons
        // A null or zero limit never counts as full; `!!` cannot throw because the limit is
        // already known to be above 0. Example: 2 active of 2 allowed is full.
        val connectionsFull = user != null && (maxConnections ?: 0) > 0 && (activeConnections ?: 0) >= maxConnections!!

        if (user != null) {
            val expiryText = expiry?.let {
                // The expiry is in epoch seconds, so it is multiplied by 1000 for Date. The fixed
                // locale keeps the day-month-year format the same on every device.
                SimpleDateFormat("d MMM yyyy", Locale.UK).format(Date(it * 1000))
            }
            findings += when {
                // Must agree with the verdict below.
                expired -> HealthCheck(CheckSeverity.BAD, "Account", "expired" + if (expiryText != null) " on $expiryText" else "")
                inactive -> HealthCheck(CheckSeverity.BAD, "Account", status ?: "not active")
                else -> HealthCheck(CheckSeverity.OK, "Account", "active" + if (expiryText != null) " · renews/expires $expiryText" else "")
            }
            if (maxConnections != null) {
                findings += HealthCheck(
                    if (connectionsFull) CheckSeverity.WARN else CheckSeverity.OK,
                    "Connections",
                    "${activeConnections ?: 0} of $maxConnections in use",
                )
            }
        }

        // --- Channel evidence --------------------------------------------------------------------
        channelProbe?.let { report ->
            val level = if (report.broken || report.refused || report.pictureProblems) CheckSeverity.BAD else CheckSeverity.WARN
            // Example: 1 attempt gives "1 link tried"; 3 attempts give "3 links tried".
            val tried = if (report.linksTried == 1) "" else "s"
            val lastProblem = report.reasons.lastOrNull()?.let { " · last: $it" } ?: ""
            findings += HealthCheck(level, report.channel, "${report.linksTried} link$tried tried$lastProblem")
        }

        // --- Verdict -----------------------------------------------------------------------------
        // The first matching layer wins, so the order of the branches matters.
        val allDenied = serverChecks.isNotEmpty() && serverChecks.all { it.kind == CheckKind.LOGIN_REJECTED }
        // An empty list is never "all down". A login rejection means the server answered, so it
        // doesn't count as down.
        val allDown = serverChecks.isNotEmpty() &&
            serverChecks.none { it.kind == CheckKind.OK || it.kind == CheckKind.LOGIN_REJECTED }
        // Only when every server is down: does any of them actively refuse the connection?
        var allRefusing = false
        // This is set when at least one server refused while none answered.
        if (allDown) for (c in serverChecks) if (c.kind == CheckKind.REFUSED) { allRefusing = true; break }
        val vpnHint = if (networkState.throughVpn) {
            " If it keeps happening, try another VPN location."
        } else {
            ""
        }
        // The lower layers are checked first, so a network or internet failure is reported before
        // any provider or account problem.
        val (problem, summary) = when {
            !networkState.connected -> StreamProblem.NO_NETWORK to
                "The Fire Stick has no network connection. Check the Wi-Fi."
            !networkUp -> StreamProblem.NO_INTERNET to
                if (networkState.throughVpn) {
                    "Connected, but the internet isn't reachable – the VPN may be reconnecting or stuck. Wait a moment, or reconnect the VPN."
                } else {
                    "Connected to the network, but the internet isn't reachable. Check your router."
                }
            allRefusing -> StreamProblem.PROVIDER_BLOCKS_YOU to
                "The provider's servers are refusing this connection." +
                    if (networkState.throughVpn) " That usually means it blocks this VPN location – try another." else ""
            allDown -> StreamProblem.PROVIDER_DOWN to
                "Your provider's servers aren't responding, so the provider looks to be down. Nothing's wrong with your setup – it should come back on its own." + vpnHint
            allDenied -> StreamProblem.LOGIN_REJECTED to
                "The provider rejected your username or password. If you haven't changed them, the account may have been changed or suspended."
            expired -> StreamProblem.EXPIRED to
                "Your subscription has expired – renew it with your provider."
            inactive -> StreamProblem.ACCOUNT_DISABLED to
                "Your provider says the account is ${status?.lowercase(Locale.ROOT)}. Contact them."
            // A full connection limit is blamed only when a channel probe also saw the sign-in
            // refused.
            channelProbe?.refused == true && connectionsFull -> StreamProblem.CONNECTIONS_FULL to
                "All your connections are in use ($activeConnections of $maxConnections). Stop watching on the other device or app. If you aren't, this app's last connection may still be closing – it clears within a minute."
            channelProbe?.refused == true -> StreamProblem.STREAMS_REFUSED to
                "The provider signs you in but refuses the streams – usually a block on this VPN location or player. Try another VPN location; if that doesn't help, Settings › Troubleshooting."
            channelProbe != null && channelProbe.pictureProblems && !channelProbe.broken ->
                StreamProblem.PICTURE to
                    "Every link for ${channelProbe.channel} opens, but its picture won't play on this Fire Stick. Other channels should be fine."
            channelProbe != null -> StreamProblem.CHANNEL_DOWN to
                "Your connection, provider and account are fine – it's just ${channelProbe.channel}: its links aren't working at the provider right now. Other channels should work."
            else -> StreamProblem.ALL_OK to
                "Everything checks out: network, provider and account are all fine."
        }
        return Diagnosis(problem, summary, findings)
    }

    /** The most sources one check probes. */
    private companion object { const val MAX_CHECKS = 4 }
}

/**
 * The one check of an M3U account: does its playlist link answer? A local playlist file only has
 * to be there. The row carries no login, so the account rows are left out.
 */
private suspend fun XtreamClient.check(): ServerCheck = withContext(Dispatchers.IO) {
    val url = account.m3uUrl
    if (url.startsWith("file://")) {
        val there = File(url.removePrefix("file://")).exists()
        return@withContext ServerCheck(0, "playlist file", if (there) CheckKind.OK else CheckKind.UNREACHABLE,
            null, if (there) "" else "the playlist file has gone")
    }
    val host = url.substringAfter("://").substringBefore('/')
    try {
        val request = Request.Builder().url(url).header("User-Agent", account.userAgent.ifBlank { "JaltaVio/0.1 (Linux;Android) ExoPlayerLib" }).build()
        http.newCall(request).execute().use { response ->
            val code = response.code
            when {
                response.isSuccessful -> ServerCheck(0, host, CheckKind.OK, null, "")
                code == 401 || code == 403 -> ServerCheck(0, host, CheckKind.REFUSED, null, "refused this connection (HTTP $code)")
                code == 404 -> ServerCheck(0, host, CheckKind.NOT_XTREAM, null, "the playlist isn't there (HTTP 404)")
                else -> ServerCheck(0, host, CheckKind.UNREACHABLE, null, "server error (HTTP $code)")
            }
        }
    } catch (e: UnknownHostException) {
        ServerCheck(0, host, CheckKind.UNREACHABLE, null, "address not found (DNS)")
    } catch (e: IOException) {
        ServerCheck(0, host, CheckKind.UNREACHABLE, null, e.message ?: e.javaClass.simpleName)
    } catch (e: IllegalArgumentException) {
        ServerCheck(0, host, CheckKind.UNREACHABLE, null, "the playlist link isn't a valid web address")
    }
}
