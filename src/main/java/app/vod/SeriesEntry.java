/*
 * Carries one series as final fields set once by the constructor, which assigns each argument as
 * given with no checks, so categoryIds is the caller's own list object.
 */
package app.vod;

import java.util.List;

/** One series of a provider's series list, as the catalogue sync writes it into the VOD file. */
public final class SeriesEntry {
    public final long itemId;
    public final String name;
    public final String icon;
    public final String plot;
    public final String genre;
    public final double rating;
    /**
     * Boxed so a series can be stored without a year as null, while rating, a primitive double,
     * always holds a number.
     */
    public final Integer year;
    public final long lastModified;
    public final String backdrop;
    public final List categoryIds;

    public SeriesEntry(long itemId, String name, String icon, String plot, String genre, double rating, Integer year,
            long lastModified, String backdrop, List categoryIds) {
        this.itemId = itemId;
        this.name = name;
        this.icon = icon;
        this.plot = plot;
        this.genre = genre;
        this.rating = rating;
        this.year = year;
        this.lastModified = lastModified;
        this.backdrop = backdrop;
        this.categoryIds = categoryIds;
    }
}
