/*
 * Drives the first-launch import of playlists from an older app installed on the same device,
 * under Robolectric. The test registers a fake installed package and a content provider, then
 * starts the main activity and checks that it launches an intent with the hand-over action. It
 * then delivers the provider's answer intent to the activity three times: with nothing exported,
 * with an exported backup built from a separate LocalStore, and once more after a playlist already
 * exists. A ProviderServer on a loopback port serves the exported account's channels and is
 * stopped in finally.
 */
package app.sync

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.guide.Screen
import app.network.AppSettings
import app.storage.LocalStore
import app.stream.Pool
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import java.io.File
import oldapp.TransferProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.ProviderServer

/** Bringing the playlists over from the old app: asked from the first screen, answered through its content provider (stand-in). */
@RunWith(RobolectricTestRunner::class)
class OldAppImportTest {
    /**
     * Polls condition for up to 20 seconds, idling the main looper before each check so work
     * posted back to it runs, sleeping 50 ms between tries, and throws AssertionError after the
     * deadline so a stuck step fails instead of hanging.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Without this idle, results posted to the paused main looper would never reach the
            // activity and the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(50)
        }
    }

    @Test
    fun theOldAppIsAskedAndItsPlaylistsComeOverOnce() {
        val server = ProviderServer(File("stubs/provider/data"))
        // start(0) asks for any free port and returns the one bound; the resulting base URL
        // becomes the exported account's server.
        val live = "http://127.0.0.1:" + server.start(0)
        try {
            val app = RuntimeEnvironment.getApplication()
            // The old app is installed, new enough to understand the hand-over.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.jaltavio.app"
                longVersionCode = 36L
                applicationInfo = ApplicationInfo().apply { packageName = "com.jaltavio.app" }
            })
            // Registering the provider under its authority lets the activity's queries reach this
            // instance, the same object that later receives the export.
            val provider = Robolectric.setupContentProvider(TransferProvider::class.java, TransferProvider.AUTHORITY)
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            // Waiting for a started activity avoids asserting before the activity has issued its
            // request.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals("com.jaltavio.app.SEND_TO_NIMBUS", shadowOf(activity).nextStartedActivity.action)

            // Nothing exported: the failure is shown, not thrown.
            val answer = Intent().setData(TransferProvider.EXPORT)
            // newIntent delivers the answer as if the old app had returned to the activity; with
            // nothing exported yet, the toast must report the failure.
            controller.newIntent(answer)
            waitFor { activity.toast.text.startsWith("Couldn't bring your playlists over") }

            // The old app's export: its store, with one playlist, in the backup format.
            val old = LocalStore(Pool.open(File(app.filesDir, "old/user.db").path, false))
            old.saveAccount(Account(0, "Living room", listOf(live), "tv", "secret", "", "", "ts", ""))
            // toJson serialises the store together with the current settings, and export hands
            // that JSON to the provider for the next answer intent to find.
            provider.export(BackupTransfer.toJson(old, AppSettings.settings()))
            controller.newIntent(answer)
            // Waiting on allChannels shows the imported account was saved and its channels were
            // loaded from the loopback server.
            waitFor { activity.allChannels.isNotEmpty() }
            assertEquals(Screen.HOME, activity.screen)
            assertEquals(listOf("Living room"), activity.accounts.map { it.name })

            // With a playlist here already, nothing is copied again.
            controller.newIntent(answer)
            // The third identical answer meets an existing account; a count of 1 shows no
            // duplicate row was added.
            waitFor { activity.toast.text.contains("nothing was copied") }
            assertEquals(1, AppSettings.localStore().accounts().size)
        } finally {
            server.stop()
        }
    }
}
