package app.guide;

/**
 * Common view of a guide entry. Each subclass supplies the title, subtitle and image URL.
 */
public abstract class MediaItem {
    public abstract String getImageUrl();

    public abstract String getSubtitle();

    public abstract String getTitle();

    /** The item's key ("c:…", "m:…"), which getSubtitle gives; cards take their stable ids from it. */
    public String getKey() {
        return getSubtitle();
    }

    public final String key() { return getKey(); }

    public final String title() { return getTitle(); }
}
