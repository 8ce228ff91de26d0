package app.common

import android.view.View
import app.guide.PremiumPanel
import app.network.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A one-argument callback picked by kind: 11 redraws the view it holds (a channel logo arrived for
 * the programme grid); 13 activates the licence key typed into the premium panel's key prompt.
 */
class Callback(@JvmField val kind: Int, @JvmField val target: Any) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            11 -> (target as View).invalidate()
            else -> {
                val panel = target as PremiumPanel
                val key = (arg as String).trim().uppercase()
                panel.statusView.text = "Checking the key…"
                panel.scope.launch {
                    // null is success; anything else is the message to show.
                    val error = withContext(Dispatchers.IO) {
                        runCatching { AppSettings.licence().activate(key) }.getOrElse { it.message ?: "No connection" }
                    }
                    if (error == null) panel.unlock() else panel.statusView.text = error
                }
            }
        }
    }
}
