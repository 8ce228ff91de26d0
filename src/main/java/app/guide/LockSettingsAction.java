package app.guide;

import app.sync.SettingsStore;

/**
 * A zero-argument callback that writes its captured flag to the "lock_settings" preference;
 * apply() saves in the background and invoke returns Unit.
 */
public final class LockSettingsAction implements kotlin.jvm.functions.Function0 {
    public final SettingsStore settings;
    public final boolean locked;

    public LockSettingsAction(final SettingsStore settings, final boolean locked) {
        this.settings = settings;
        this.locked = locked;
    }

    @Override
    public final Object invoke() {
        settings.prefs.edit().putBoolean("lock_settings", locked).apply();
        return kotlin.Unit.INSTANCE;
    }
}
