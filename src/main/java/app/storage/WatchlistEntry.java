package app.storage;

/** One row of the watchlist ("My List"): key is "m:<id>" for a film, "s:<id>" for a series. */
public final class WatchlistEntry {
    public final String key;
    public final String title;
    public final String image;
    public final long addedAt;

    public WatchlistEntry(String key, String title, String image, long addedAt) {
        this.key = key;
        this.title = title;
        this.image = image;
        this.addedAt = addedAt;
    }
}
