package app.guide;

import java.util.Locale;

/** Playback times as the player shows them. */
public final class TimeFormat {
    private TimeFormat() {
    }

    /** ms as "m:ss", or "h:mm:ss" from one hour up; negative times count as 0. */
    public static String format(long ms) {
        long seconds = Math.max(0L, ms) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        return hours > 0L
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ROOT, "%d:%02d", minutes, secs);
    }
}
