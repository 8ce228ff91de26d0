package app.xtream

import app.network.AppSettings
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import provider.ProviderServer

/** Failover through the app's sync manager: the server that answered is saved and tried first next time. */
@RunWith(RobolectricTestRunner::class)
class ServerRotationTest {

    @Test
    fun theServerThatAnsweredIsSavedAndComesFirstForTheNextClient() {
        val provider = ProviderServer(File("stubs/provider/data"))
        val live = "http://127.0.0.1:" + provider.start(0)
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        try {
            val store = AppSettings.localStore()
            val id = store.saveAccount(Account(0, "Two", listOf(dead, live), "tv", "secret", "", "", "ts", ""))
            val account = Account(id, "Two", listOf(dead, live), "tv", "secret", "", "", "ts", "")
            runBlocking { AppSettings.syncManager().login(account) }
            assertEquals(1L, store.db.queryLong("SELECT active_server FROM account WHERE id=?", id))
            // A client made afresh for the edited account starts from the saved server.
            val edited = Account(id, "Renamed", listOf(dead, live), "tv", "secret", "", "", "ts", "")
            assertEquals(listOf(1, 0), AppSettings.syncManager().stateFor(edited).serverRotation.orderedServers())
        } finally {
            provider.stop()
        }
    }
}
