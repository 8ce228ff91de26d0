package app.guide;

/**
 * One row of the settings lists: MenuItem (an action with a value text), ToggleItem (on/off) and
 * SectionItem (a choice among options) share its key, title and subtitle.
 */
public abstract class SettingsItem {
    public final String key;
    public final String title;
    public final String subtitle;
    /** The row binder's names (DispatchAdapter): label is the title, value the subtitle. */
    public final String label;
    public final String value;

    public SettingsItem(String key, String title, String subtitle) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.label = title;
        this.value = subtitle;
    }
}
