/*
 * Holds one stream variant's values as read; the object never changes after it is built. Equality,
 * hash and text cover the five constructor values, which suffices because streamId only copies id.
 */
package app.catalog;

/**
 * One stream (variant) of a channel in the catalog file: its stream id, display name, quality
 * tier, backup flag and sort position.
 */
public final class ChannelItem {
    public final long id;
    public final String display;
    public final int tier;
    public final boolean backup;
    public final int position;

    /** The stream's id (id). */
    public final long streamId;

    public ChannelItem(long id, String display, int tier, boolean backup, int position) {
        this.id = id;
        this.display = display;
        this.tier = tier;
        this.backup = backup;
        this.position = position;
        this.streamId = id;
    }

    /**
     * Two items are equal only when all five values match; display is dereferenced here and in
     * hashCode, so it must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelItem)) {
            return false;
        }
        ChannelItem other = (ChannelItem) obj;
        return id == other.id && display.equals(other.display) && tier == other.tier
                && backup == other.backup && position == other.position;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual multiply-by-31 chain, so equal items give equal hashes.
        return (((Long.hashCode(id) * 31 + display.hashCode()) * 31 + tier) * 31 + Boolean.hashCode(backup)) * 31 + position;
    }

    @Override
    public String toString() {
        return "ChannelItem(id=" + id + ", display=" + display + ", tier=" + tier + ", backup=" + backup
                + ", position=" + position + ")";
    }
}
