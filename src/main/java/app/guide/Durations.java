package app.guide;

/** Short texts for a playback length in milliseconds: "1h 05m", "42m", "35s". */
public final class Durations {
    private Durations() {
    }

    public static String format(long ms) {
        long seconds = Math.max(0L, ms) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        if (hours > 0L) {
            return hours + "h " + (minutes < 10L ? "0" : "") + minutes + "m";
        }
        if (minutes > 0L) {
            return minutes + "m";
        }
        return seconds + "s";
    }
}
