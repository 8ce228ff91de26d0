package app.guide

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.jaltavio.app.ui.MainActivity

/**
 * Plays a film's or series' trailer: the provider gives a YouTube video id or a link, which is
 * handed to the app that plays it (YouTube on the TV).
 */
class TrailerPlayer(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") root: ViewGroup) {
    fun play(trailer: String) {
        val link = if (trailer.contains("://")) trailer else "https://www.youtube.com/watch?v=" + trailer.trim()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            activity.showToast(3000L, "No app on this TV can play the trailer.")
        }
    }
}
