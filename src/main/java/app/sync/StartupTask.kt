package app.sync

import app.guide.SettingsScreen
import app.net.NetworkMonitor
import app.net.NetworkState
import app.network.AppSettings
import app.player2.LivePlayer
import app.xtream.Account
import app.xtream.LoginCheck
import app.xtream.XtreamClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

/** Coroutine bodies for startup, account, network and licence work. */
class StartupTask {
    /** Probes the server on the IO dispatcher, but only while the network is reported as connected. */
    suspend fun checkConnection(state: NetworkState): Boolean {
        var reachable = false
        // A disconnected state skips the probe and returns false without any IO.
        if (state.connected) {
            reachable = withContext(Dispatchers.IO) { UpdateChecker.checkConnectivity() }
        }
        return reachable
    }

    /** Runs the login check for the client's account on the IO dispatcher. */
    suspend fun loadAccount(client: XtreamClient) =
        withContext(Dispatchers.IO) { LoginCheck(client, client.serverRotation.current, 0L)() }

    /** Suspends until cancelled, then stops the monitor. */
    suspend fun watchNetwork(monitor: NetworkMonitor) {
        try {
            // Cancellation is the only way out of the wait, so the finally block is what stops the
            // monitor.
            awaitCancellation()
        } finally {
            monitor.stop()
        }
    }

    /** Passes every settings change to the player; never returns. */
    suspend fun followSettings(player: LivePlayer) {
        AppSettings.config().changes.collect { player.onSettingsChanged(it) }
    }

    /** Probes the account's server with a 60 second limit. */
    suspend fun probeAccount(account: Account) {
        val client = AppSettings.syncManager().stateFor(account)
        // The index is read here, before the switch to the IO dispatcher, and handed to the probe.
        val serverIndex = client.serverRotation.current
        withContext(Dispatchers.IO) { LoginCheck(client, serverIndex, 60_000L)() }
    }

    /** Releases the licence so it can be used on another TV, then refreshes the settings screen. */
    suspend fun activateLicence(screen: SettingsScreen) {
        val activity = screen.activity
        val keys = AppSettings.licence()
        // null means success; otherwise the text is the error to show
        val error = withContext(Dispatchers.IO) { keys.release() }
        activity.showToast(6_000L, error ?: "Done: your licence can now be used on another TV (enter the key there).")
        // Only a successful release triggers the activity's licence handling; the screen refresh
        // below runs either way.
        if (error == null) activity.onLicenceReleased()
        screen.refreshItems()
    }
}
