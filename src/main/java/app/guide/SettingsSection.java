package app.guide;

/**
 * Settings sections in declaration order, each holding the display label passed to its
 * constructor; values() and ordinal follow this order.
 */
public enum SettingsSection {
    PREMIUM("Vantoro Premium"),
    ACCOUNT("Account & updates"),
    LIVE("Live TV"),
    GUIDE("TV guide"),
    VOD("Movies & Series"),
    PLAYBACK("Picture & sound"),
    PARENTAL("Parental controls"),
    NETWORK("Phone & network"),
    HELP("Troubleshooting");

    public final String label;

    SettingsSection(final String label) {
        this.label = label;
    }
}
