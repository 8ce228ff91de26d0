/*
 * Checks network reachability and looks for a newer app release, both through the shared HTTP
 * client. Each check reads an optional URL override from app settings and falls back to built-in
 * URLs when none is set.
 */
package app.sync

import android.util.Log
import app.net.Services
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeUnit

object UpdateChecker {

    /**
     * The getter re-reads the setting on every access, so a change applies on the next call. If
     * the setting is blank, checkUpdate returns null.
     */
    private val UPDATE_URL: String get() = app.network.AppSettings.settings()?.prefs?.getString("update_url", null) ?: "https://updates.example/latest.json"

    // false when the probes do not finish within six seconds
    suspend fun checkConnectivity(): Boolean {
        val http = Services.primaryValue().newBuilder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .build()
        // A setting (space-separated URLs) can point the probes elsewhere, such as at this machine.
        val probes = app.network.AppSettings.settings()?.prefs?.getString("connectivity_urls", null)?.split(' ')?.filter { it.isNotBlank() } ?: listOf(
            "http://connectivitycheck.gstatic.com/generate_204",
            "http://www.msftconnecttest.com/connecttest.txt",
        )
        // The probes run one after another and any stops at the first that returns true; the
        // 6-second limit covers all of them together, and a timeout gives false.
        return withTimeoutOrNull(6000L) { CoroutineScope(Dispatchers.IO).async { probes.any { TaskContinuation(http, it, null, 0).invokeSuspend(Unit) as Boolean } }.await() } ?: false
    }

    suspend fun checkUpdate(): UpdateInfo? {
        if (UPDATE_URL.trim().isEmpty()) return null
        val base = UPDATE_URL.trim()
        val info = withContext(Dispatchers.IO) { RemoteJob(base, null, 0).invokeSuspend(Unit) as UpdateInfo }
        Log.i("Updater", "latest ${info.versionName} (${info.versionCode}), installed 0.9.0 (60)")
        // Only a build number above 60 counts as newer, so 61 returns the info and 60 returns
        // null.
        return info.takeIf { it.versionCode > 60 }
    }
}
