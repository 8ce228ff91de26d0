package app.xtream

import android.os.SystemClock
import app.catalog.CatalogIndex
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/** Signs into one server to prove it is a working Xtream panel. Every failure is sorted
 *  into a [CheckKind] with a short reason for the server's row. */
suspend fun XtreamClient.probeServer(index: Int): ServerCheck {
    // An index outside the server list throws here, before the try, so the caller gets the
    // exception instead of a row.
    val server = serverRotation.servers[index]
    // Host part of the server address, used to label the row.
    val host = server.substringAfter("://").substringBefore('/')
    return try {
        val reply = coroutineScope { login(server) }
        if (reply.user.auth) {
            // A signed-in reply doubles as a fresh sign-in for this row.
            lastLoaded[index] = SystemClock.elapsedRealtime()
            cachedResult = reply
            ServerCheck(index, host, CheckKind.OK, reply, "")
        } else {
            ServerCheck(index, host, CheckKind.LOGIN_REJECTED, reply,
                reply.user.message ?: "username or password not accepted")
        }
    } catch (e: TimeoutCancellationException) {
        // A timeout is itself a cancellation, so this catch must stay ahead of the next one or
        // timeouts would be rethrown.
        ServerCheck(index, host, CheckKind.UNREACHABLE, null, "not responding (timed out)")
    } catch (e: CancellationException) {
        // A real cancellation of the caller is passed on, not turned into a row.
        throw e
    } catch (e: UnknownHostException) {
        // The address itself doesn't resolve.
        ServerCheck(index, host, CheckKind.UNREACHABLE, null, "address not found (DNS)")
    } catch (e: ConnectException) {
        ServerCheck(index, host, CheckKind.UNREACHABLE, null, "connection refused")
    } catch (e: SocketTimeoutException) {
        ServerCheck(index, host, CheckKind.UNREACHABLE, null, "not responding (timed out)")
    } catch (e: HttpException) {
        // 404 means the panel endpoint is missing, 5xx is a server-side fault, and any other
        // status, such as 401 or 403, counts as a refusal.
        when (val code = e.statusCode) {
            404 -> ServerCheck(index, host, CheckKind.NOT_XTREAM, null,
                "not an Xtream server (HTTP 404)")
            in 500..599 -> ServerCheck(index, host, CheckKind.UNREACHABLE, null,
                "server error (HTTP $code)")
            else -> ServerCheck(index, host, CheckKind.REFUSED, null,
                "refused this connection (HTTP $code)")
        }
    } catch (e: com.squareup.moshi.JsonDataException) {
        // The body could not be read as Xtream data.
        ServerCheck(index, host, CheckKind.NOT_XTREAM, null, "sent something that isn't Xtream data")
    } catch (e: com.squareup.moshi.JsonEncodingException) {
        ServerCheck(index, host, CheckKind.NOT_XTREAM, null, "sent something that isn't Xtream data")
    } catch (e: EOFException) {
        // EOFException is an IOException, so it has to be caught before the general IOException
        // below.
        ServerCheck(index, host, CheckKind.NOT_XTREAM, null, "sent an empty reply")
    } catch (e: IOException) {
        // Any other transport fault — surface the cause.
        ServerCheck(index, host, CheckKind.UNREACHABLE, null, e.message ?: e.javaClass.simpleName)
    } catch (e: InvalidResponseException) {
        ServerCheck(index, host, CheckKind.NOT_XTREAM, null, e.message ?: "unexpected reply")
    }
}

/** Loads the guide for one catalog entry off the main thread and shows it if the overlay is
 *  still open. */
suspend fun MainActivity.showGuideFor(catalog: CatalogIndex, index: Int) {
    val (loadedAt, title, programmes) = withContext(Dispatchers.IO) { loadGuide(catalog, index) }
    // The overlay may have closed while the guide loaded, and the result is then dropped.
    if (overlay.isShowing()) {
        guideShownAt = loadedAt
        overlay.showGuide(title, programmes, player.position)
    }
}
