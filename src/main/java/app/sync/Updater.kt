package app.sync

import android.util.Log
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Downloads an update found by UpdateChecker into the cache (AppJob kind 0), checked before it is offered. */
object Updater {

    suspend fun download(activity: MainActivity, info: UpdateInfo): File = withContext(Dispatchers.IO) {
        val progress: (Any?) -> Unit = { pct ->
            activity.updateStatus = "Downloading " + info.versionName + "\u2026 " + pct + "%"
        }
        val file = AppJob(activity, activity.packageName, info, progress, null, 0).invokeSuspend(Unit) as File
        Log.i("Updater", "downloaded ${file.name} (${file.length()} bytes)")
        file
    }
}
