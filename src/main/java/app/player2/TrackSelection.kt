@file:JvmName("TrackSelection")

package app.player2

import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

/**
 * Plays [track] (a group and a track of the player's current tracks) for [trackType] (1 audio,
 * 3 subtitles), turning that track type on if it was off.
 */
fun setAudioTrack(player: ExoPlayer, track: AudioTrackOption, trackType: Int) {
    val group = player.currentTracks.groups.getOrNull(track.groupIndex) ?: return
    if (track.trackIndex !in 0 until group.length) return
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(trackType, false)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, track.trackIndex))
        .build()
}
