/*
 * Value result of an M3U load holding a channel count and a film count, compared and printed field
 * by field.
 */
package app.sync;

/** Counts from loading an M3U playlist. */
public final class M3uSource extends LoadOutcome {
    public final int channels;
    public final int films;

    public M3uSource(int channels, int films) {
        this.channels = channels;
        this.films = films;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof M3uSource)) {
            return false;
        }
        M3uSource m3uSource = (M3uSource) other;
        // Two outcomes are equal only when both counts match.
        if (this.channels != m3uSource.channels) {
            return false;
        }
        if (this.films != m3uSource.films) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the counts as channels*31 plus films, since Integer.hashCode returns the int
        // itself: (2, 5) hashes to 2*31+5 = 67.
        return Integer.hashCode(this.films) + (Integer.hashCode(this.channels) * 31);
    }

    @Override
    public final String toString() {
        return "M3u(channels=" + this.channels + ", films=" + this.films + ")";
    }
}
