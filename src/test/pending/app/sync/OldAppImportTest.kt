package app.sync

import android.app.Application
import android.content.Intent
import app.network.AppSettings
import app.storage.LocalStore
import app.stream.Pool
import app.xtream.Account
import java.io.File
import oldapp.TransferProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Bringing the playlists over from the old app, through its content provider (stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OldAppImportTest {
    private lateinit var provider: TransferProvider
    private lateinit var store: LocalStore

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.filesDir, "db")
        AppSettings.settingsStore = SettingsStore(app)
        store = LocalStore(Pool.open(File(dir, "user.db").path, false))
        AppSettings.localStore = store
        provider = Robolectric.setupContentProvider(TransferProvider::class.java, TransferProvider.AUTHORITY)
    }

    private fun import(): Any? = TaskContinuation(RuntimeEnvironment.getApplication(),
        Intent().setData(TransferProvider.EXPORT), null, 8).invokeSuspend(Unit)

    @Test
    fun playlistsComeOverOnceAndAMissingExportIsReported() {
        // Nothing exported yet: the failure is reported, not thrown.
        assertTrue(import() is FailureReason)
        // The old app's export: its store, with one playlist, in the backup format.
        val old = LocalStore(Pool.open(File(RuntimeEnvironment.getApplication().filesDir, "old/user.db").path, false))
        old.saveAccount(Account(0, "Living room", listOf("http://127.0.0.1:1"), "tv", "secret", "", "", "ts", ""))
        provider.export(BackupTransfer.toJson(old, AppSettings.settingsStore))
        val done = import()
        if (done is FailureReason) throw AssertionError(done.reason)
        assertEquals(1, (done as ImportDone).accounts)
        assertEquals(listOf("Living room"), store.accounts().map { (it as Account).name })
        // With a playlist here already, nothing is copied again.
        assertEquals(NoneResult.INSTANCE, import())
        assertEquals(1, store.accounts().size)
    }
}
