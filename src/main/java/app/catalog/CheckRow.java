/*
 * Carries one stream row as plain final fields with no checks or logic; equals is not overridden,
 * so two rows compare by identity.
 */
package app.catalog;

/** One stream row of a build file, as the variant merge reads it (in stream sort order). */
public final class CheckRow {
    public final long streamId;
    public final String display;
    public final String search;
    public final String icon;
    public final String epgId;
    public final int archiveDays;
    public final int quality;
    public final boolean backup;
    public final int sort;
    public final String groupKey;

    /**
     * Values are stored as given: strings may be null, and no range is checked on archiveDays,
     * quality or sort.
     */
    public CheckRow(long streamId, String display, String search, String icon, String epgId, int archiveDays,
            int quality, boolean backup, int sort, String groupKey) {
        this.streamId = streamId;
        this.display = display;
        this.search = search;
        this.icon = icon;
        this.epgId = epgId;
        this.archiveDays = archiveDays;
        this.quality = quality;
        this.backup = backup;
        this.sort = sort;
        this.groupKey = groupKey;
    }
}
