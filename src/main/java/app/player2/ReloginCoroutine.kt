/*
 * Signs in again on a playback attempt's server and, when the client holds a login override,
 * switches the player to an updated account before retrying playback. The retry only happens while
 * the player's requestGeneration still equals this object's index. stripKeys drops stored keys for
 * the given accounts on IO, then marks the menu row at index as cleared and refreshes the
 * activity.
 */
package app.player2

import android.util.Log
import app.profile.ProfileStore
import app.guide.MenuItem
import app.guide.SettingsScreen
import app.xtream.Account
import app.xtream.XtreamClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Signs in again before retrying playback, or clears stored keys from the settings screen. */
class ReloginCoroutine(
    private val index: Int
) {
    suspend fun relogin(
        state: LivePlayer,
        api: XtreamClient,
        server: PlaybackAttempt
    ) {
        // Any exception counts as a failed login; the result is only logged, and playback is
        // retried either way.
        val accepted = runCatching { api.login(server.server).user?.auth == true }.getOrDefault(false)
        Log.i("LivePlayer", "signed in again on server ${server.serverIndex}: ${if (accepted) "accepted" else "failed"}")
        // The override is applied even when the login was rejected, provided an account is set.
        state.currentAccount?.let { account ->
            api.pendingOverrides?.let { login ->
                val updated = Account.copy(account, 0L, null, login.first, login.second, null, null, null, 0x1E5)
                state.currentAccount = updated
                state.playlistSource = ProfileStore.get().forAccount(updated)
                // The save runs in the background without being awaited, so the listener below can
                // fire before the account is stored.
                state.scope.launch(Dispatchers.IO) { ProfileStore.get().saveAccount(updated) }
                state.accountListener?.invoke(updated)
                Log.i("LivePlayer", "using the provider's stored version of the login for streams (saved)")
            }
        }
        // This check comes after the network login, because a newer request may have started while
        // it ran.
        if (index != state.requestGeneration) return
        state.startPlayback(server)
    }

    suspend fun stripKeys(
        owner: SettingsScreen,
        value: MenuItem,
        playlists: List<Account>
    ) {
        withContext(Dispatchers.IO) { ProfileStore.get().dropKeys(playlists) }
        // The row at index is rebuilt with the same fields except the fourth, which becomes
        // "Cleared ✓".
        owner.itemAdapter.updateItem(
            index,
            MenuItem(
                value.key, value.title, value.subtitle,
                "Cleared ✓", value.enabled, value.run
            )
        )
        owner.activity.refresh()
    }
}
