package app.sync

import app.network.AppSettings
import app.xtream.Account
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Saves a playlist's account, run off the main thread (the caller picks the dispatcher). Kind 2 keeps
 * an account whose user agent or stream format the player changed; kinds 8 (an Xtream login) and 9
 * (an M3U playlist) save the account the add-playlist screen found. Returns the account's id.
 */
class PlaylistSourceJob(private val account: Account, completion: Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> Any? {
    constructor(account: Account, kind: Int) : this(account, null, kind)

    override suspend fun invoke(scope: CoroutineScope): Any? = AppSettings.localStore().saveAccount(account)
}
