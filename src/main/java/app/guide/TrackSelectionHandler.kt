/*
 * Serves as the click callback for a track options panel: each call first closes the panel, then
 * applies the chosen entry to the player. Audio entries go to ListAccess.selectTrack. For
 * subtitles, the "off" entry saves the setting, disables the text track type and empties the
 * sidecar list, while any other entry is passed on as a text track.
 */
package app.guide

import androidx.media3.common.C
import app.network.AppSettings
import app.player.AudioTrackOption
import app.player2.VodPlayer
import app.util.ListAccess
import com.jaltavio.app.ui.MainActivity

/** Selects the chosen audio track ([kind] 0) or subtitle track (any other [kind]). */
internal class TrackSelectionHandler(
    private val activity: MainActivity,
    private val owner: VodPlayer,
    private val kind: Int,
) : (ActionItem) -> Unit {
    override fun invoke(action: ActionItem) {
        if (kind == 0) {
            activity.overlay.dismissOptionPanel()
            val locale = action.payload as AudioTrackOption
            owner.player?.let { ListAccess.selectTrack(it, locale, C.TRACK_TYPE_AUDIO) }
        } else {
            activity.overlay.dismissOptionPanel()
            if (action.id == "off") {
                owner.player?.let {
                    // The saved setting is written only when a player exists, since it sits inside
                    // the let block.
                    AppSettings.settings().setSubtitlesEnabled(false)
                    val built = it.trackSelectionParameters.buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .build()
                    // Track selection parameters are immutable, so the rebuilt copy has to be
                    // assigned back before the player uses it.
                    it.trackSelectionParameters = built
                }
                // Stop serving sidecar subtitles
                owner.sourceFactory?.setSubtitles(emptyList())
            } else {
                val u = action.payload as AudioTrackOption
                owner.player?.let { ListAccess.selectTrack(it, u, C.TRACK_TYPE_TEXT) }
            }
        }
    }
}
