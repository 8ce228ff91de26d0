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
private class ReloginCoroutine(
    private val index: Int
) {
    suspend fun relogin(
        state: LivePlayer,
        api: XtreamClient,
        server: PlaybackAttempt
    ) {
        val accepted = api.login(server.serverIndex)
        Log.i("LivePlayer", "signed in again on server ${server.serverIndex}: ${if (accepted) "accepted" else "failed"}")
        // The client's stored credentials replace the account's login whether or not the sign-in
        // was accepted.
        state.currentAccount?.let { account ->
            api.storedCredentials()?.let { login ->
                val updated = account.copy(
                    username = login.first,
                    password = login.second
                )
                state.currentAccount = updated
                state.playlistSource = ProfileStore.get().forAccount(updated)
                // Saving runs in the background. The updated account is used at once without
                // waiting for it.
                state.scope.launch(Dispatchers.IO) { ProfileStore.get().saveAccount(updated) }
                state.playerPanel?.showAccount(updated)
                Log.i("LivePlayer", "using the provider's stored version of the login for streams (saved)")
            }
        }
        // A newer request may have started during sign-in. This one must not restart playback
        // then.
        if (index != state.requestGeneration) return
        state.startPlayback(server)
    }

    suspend fun stripKeys(
        owner: SettingsScreen,
        value: MenuItem,
        playlists: List<Account>
    ) {
        // The keys are dropped before the item shows "Cleared".
        withContext(Dispatchers.IO) { ProfileStore.get().dropKeys(playlists) }
        owner.root.updateItem(
            index,
            MenuItem(
                value.title, value.subtitle, value.icon,
                "Cleared ✓", enabled = value.enabled
            )
        )
        owner.activity.refresh()
    }
}
