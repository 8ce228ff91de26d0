package app.tracks;

import androidx.media3.exoplayer.ExoPlayer;

/** The name the stream-info overlay gives TrackInfo's track lines. */
public final class TrackLabels {

    private TrackLabels() {
    }

    public static String describe(ExoPlayer player, int trackType, String label, String none) {
        return TrackInfo.describe(player, trackType, label, none);
    }
}
