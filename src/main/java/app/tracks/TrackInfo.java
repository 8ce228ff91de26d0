package app.tracks;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The player's audio and subtitle tracks as text for the overlays, and stepping to the next one.
 * A track type is 1 (audio) or 3 (subtitles), as in Media3's C.TRACK_TYPE_*.
 */
public final class TrackInfo {

    private TrackInfo() {
    }

    /** One line for the stream-info overlay: the label, then the playing track, "off", or none. */
    public static String describe(ExoPlayer player, int trackType, String label, String none) {
        List<int[]> tracks = tracksOf(player, trackType);
        String text;
        if (tracks.isEmpty()) {
            text = none;
        } else {
            int current = selectedIndex(player, tracks, trackType);
            text = current < 0 ? "off" : nameOf(player, tracks.get(current), trackType) + " (" + (current + 1) + " of " + tracks.size() + ")";
        }
        return String.format(Locale.US, "%-8s %s", label, text);
    }

    /** Plays the next audio track; null when the stream has fewer than two to choose from. */
    public static String nextAudio(ExoPlayer player) {
        List<int[]> tracks = tracksOf(player, C.TRACK_TYPE_AUDIO);
        if (tracks.size() < 2) {
            return null;
        }
        int next = (selectedIndex(player, tracks, C.TRACK_TYPE_AUDIO) + 1) % tracks.size();
        select(player, tracks.get(next), C.TRACK_TYPE_AUDIO);
        return nameOf(player, tracks.get(next), C.TRACK_TYPE_AUDIO) + " \u00b7 " + (next + 1) + " of " + tracks.size();
    }

    /** Steps the subtitles: off, each track in turn, then off again; null when the stream has none. */
    public static String nextSubtitle(ExoPlayer player) {
        List<int[]> tracks = tracksOf(player, C.TRACK_TYPE_TEXT);
        if (tracks.isEmpty()) {
            return null;
        }
        int next = selectedIndex(player, tracks, C.TRACK_TYPE_TEXT) + 1;
        if (next >= tracks.size()) {
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build());
            return "Off";
        }
        select(player, tracks.get(next), C.TRACK_TYPE_TEXT);
        return nameOf(player, tracks.get(next), C.TRACK_TYPE_TEXT) + " \u00b7 " + (next + 1) + " of " + tracks.size();
    }

    /** The video and audio formats that play, such as "AVC 1920x1080 · MP4A-LATM 2ch". */
    public static String formatSummary(ExoPlayer player) {
        Format video = player.getVideoFormat();
        Format audio = player.getAudioFormat();
        List<String> parts = new ArrayList<>();
        if (video != null) {
            parts.add(codecOf(video) + (video.width > 0 && video.height > 0 ? " " + video.width + "x" + video.height : ""));
        }
        if (audio != null) {
            parts.add(codecOf(audio) + (audio.channelCount > 0 ? " " + audio.channelCount + "ch" : ""));
        }
        return parts.isEmpty() ? "\u2013" : String.join(" \u00b7 ", parts);
    }

    /** The names of the stream's tracks of one type, in the player's order. */
    public static List<String> trackNames(ExoPlayer player, int trackType) {
        List<String> names = new ArrayList<>();
        for (int[] track : tracksOf(player, trackType)) {
            names.add(nameOf(player, track, trackType));
        }
        return names;
    }

    // Each track of the type as {group index, track index}.
    private static List<int[]> tracksOf(ExoPlayer player, int trackType) {
        List<int[]> tracks = new ArrayList<>();
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        for (int g = 0; g < groups.size(); g++) {
            Tracks.Group group = groups.get(g);
            if (group.getType() != trackType) {
                continue;
            }
            for (int t = 0; t < group.length; t++) {
                if (group.isTrackSupported(t)) {
                    tracks.add(new int[]{g, t});
                }
            }
        }
        return tracks;
    }

    // The position in tracks of the playing one, or -1 when none plays or the type is turned off.
    private static int selectedIndex(ExoPlayer player, List<int[]> tracks, int trackType) {
        if (player.getTrackSelectionParameters().disabledTrackTypes.contains(trackType)) {
            return -1;
        }
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        for (int i = 0; i < tracks.size(); i++) {
            int[] track = tracks.get(i);
            if (groups.get(track[0]).isTrackSelected(track[1])) {
                return i;
            }
        }
        return -1;
    }

    private static void select(ExoPlayer player, int[] track, int trackType) {
        Tracks.Group group = player.getCurrentTracks().getGroups().get(track[0]);
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(trackType, false)
                .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), track[1]))
                .build());
    }

    // The track's label, else its language, else its number; audio adds its codec and channels.
    private static String nameOf(ExoPlayer player, int[] track, int trackType) {
        Format format = player.getCurrentTracks().getGroups().get(track[0]).getTrackFormat(track[1]);
        String name;
        if (format.label != null && !format.label.isEmpty()) {
            name = format.label;
        } else if (format.language != null && !format.language.isEmpty() && !format.language.equals("und")) {
            name = Locale.forLanguageTag(format.language).getDisplayLanguage(Locale.ENGLISH);
        } else {
            name = "Track " + (track[1] + 1);
        }
        if (trackType == C.TRACK_TYPE_AUDIO) {
            name += " " + codecOf(format) + (format.channelCount > 0 ? " " + format.channelCount + "ch" : "");
        }
        return name;
    }

    // "video/avc" gives "AVC", "audio/mp4a-latm" gives "MP4A-LATM"; no type gives "?".
    private static String codecOf(Format format) {
        String mime = format.sampleMimeType;
        if (mime == null || mime.isEmpty()) {
            return "?";
        }
        return mime.substring(mime.indexOf('/') + 1).toUpperCase(Locale.ROOT);
    }
}
