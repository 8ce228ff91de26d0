package app.catalog;

/**
 * A stream or category name taken apart by TitleParser: the title to show, its group key
 * ("prefix|normalized title", the key variants of one channel share), the quality tier (0 none, 1
 * SD, 2 HD, 3 FHD, 4 UHD), the backup flag, the leading tag and the search form.
 */
public final class ParsedTitle {
    public final String display;
    /** The group key: the lower-cased prefix and "|" (when there is one) before the title words. */
    public final String title;
    public final int quality;
    public final boolean backup;
    public final String prefix;
    public final String search;
    /** The group key (title) under the name the guide-match prompt reads (MenuActionHandler). */
    public final String cleanName;

    public ParsedTitle(String display, String title, int quality, boolean backup, String prefix, String search) {
        this.display = display;
        this.title = title;
        this.quality = quality;
        this.backup = backup;
        this.prefix = prefix;
        this.search = search;
        this.cleanName = title;
    }
}
