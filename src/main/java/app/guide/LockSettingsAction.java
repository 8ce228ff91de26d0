package app.guide;

import app.sync.SettingsStore;

public final class LockSettingsAction implements q3.a_2 {
    public final SettingsStore settings;
    public final boolean locked;

    public LockSettingsAction(final SettingsStore settings, final boolean locked) {
        this.settings = settings;
        this.locked = locked;
    }

    @Override
    public final Object b() {
        // apply() updates the preference in memory at once and writes it to disk in the
        // background.
        settings.prefs.edit().putBoolean("lock_settings", locked).apply();
        return e3.g_2.a;
    }
}
