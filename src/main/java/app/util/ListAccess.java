package app.util;

/** Small shared helpers. */
public final class ListAccess {
    private ListAccess() {
    }

    /** The current time in whole seconds since the epoch. */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** seconds rounded down to the half hour (1800 s) it falls in. */
    public static long alignToHalfHour(long seconds) {
        return seconds - Math.floorMod(seconds, 1800L);
    }

    /** Plays a track of the player's current tracks for a track type (TrackSelection.setAudioTrack). */
    public static void selectTrack(androidx.media3.exoplayer.ExoPlayer player, app.player2.AudioTrackOption track, int trackType) {
        app.player2.TrackSelection.setAudioTrack(player, track, trackType);
    }
}
