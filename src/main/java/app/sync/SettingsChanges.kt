/*
 * Turns SharedPreferences change callbacks into a Flow of changed keys. The listener is registered
 * while the flow is collected and removed when collection ends.
 */
package app.sync

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The key of each setting as it changes, while collected. */
val SettingsStore.changes: Flow<String?>
    get() = callbackFlow {
        // trySend does not suspend, so a key is dropped if the buffer is full.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> trySend(key) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
