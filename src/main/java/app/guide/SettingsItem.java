package app.guide;

/**
 * One row of the settings lists: MenuItem (an action with a value text), ToggleItem (on/off) and
 * SectionItem (a choice among options) share its key, title and subtitle.
 */
public abstract class SettingsItem {
    public final String key;
    public final String title;
    public final String subtitle;

    public SettingsItem(String key, String title, String subtitle) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
    }
}
