/*
 * Holds the basic fields of one programme row. Its stored times have already been shifted by the
 * store's offset, so callers compare them directly with real times. Equality and hashing cover all
 * four fields, and title must not be null because hashCode calls it directly.
 */
package app.epg;

import kotlin.jvm.internal.Intrinsics;

/**
 * A programme row as consumers see it, with the store's time offset
 * already applied.
 */
public final class Programme {
    /**
     * ch is the guide's ech id, not a playlist channel id.
     */
    public final int ch;
    public final long start;
    public final long stop;
    public final String title;

    public Programme(int ch, long start, long stop, String title) {
        this.ch = ch;
        this.start = start;
        this.stop = stop;
        this.title = title;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Programme)) {
            return false;
        }
        Programme other = (Programme) o;
        if (ch != other.ch) {
            return false;
        }
        if (start != other.start) {
            return false;
        }
        if (stop != other.stop) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(ch) * 31;
        result = (result + Long.hashCode(start)) * 31;
        result = (result + Long.hashCode(stop)) * 31;
        // A null title would throw here. The store's mappers supply an empty string instead.
        return title.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Programme(ch=").append(ch).append(", start=").append(start).append(", stop=")
                .append(stop).append(", title=").append(title).append(")").toString();
    }

    /**
     * getEnd is another name for stop.
     */
    public final long getEnd() {
        return this.stop;
    }
}
