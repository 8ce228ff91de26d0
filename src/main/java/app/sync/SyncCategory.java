package app.sync;

/** One thing a sync can refresh, with its label. */
public enum SyncCategory {
    CATALOG("channels"),
    EPG("TV guide"),
    MOVIES("films"),
    SERIES("series");

    /**
     * Text shown to people, e.g. "TV guide" for EPG, not the constant name.
     */
    public final String label;

    SyncCategory(String label) {
        this.label = label;
    }
}
