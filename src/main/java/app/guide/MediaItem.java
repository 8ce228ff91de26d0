package app.guide;

/**
 * Common view of a guide entry. Each subclass supplies the title, subtitle and image URL.
 */
public abstract class MediaItem {
    public abstract String getImageUrl();

    public abstract String getSubtitle();

    public abstract String getTitle();
}
