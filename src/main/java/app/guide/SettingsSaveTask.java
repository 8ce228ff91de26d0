package app.guide;

import app.sync.SettingsStore;
import com.jaltavio.app.ui.MainActivity;

public final class SettingsSaveTask implements q3.a_2 {
    public final int kind;
    public final SettingsStore prefs;
    public final boolean enabled;
    public final SettingsScreen owner;

    @Override
    public final Object b() {
        int i = this.kind;
        e3.g_2 unit = e3.g_2.a;
        SettingsScreen settingsScreen = this.owner;
        boolean z = this.enabled;
        SettingsStore settingsStore = this.prefs;
        switch (i) {
            case 0:
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the reload that follows already sees the new lock value.
                settingsStore.prefs.edit().putBoolean("lock_adult", z).apply();
                MainActivity mainActivity = settingsScreen.activity;
                mainActivity.reload(true);
                return unit;
            default:
                // Other kinds save afr and only refresh the settings rows.
                settingsStore.prefs.edit().putBoolean("afr", z).apply();
                settingsScreen.refreshItems();
                return unit;
        }
    }

    public SettingsSaveTask(SettingsStore settingsStore, boolean z, SettingsScreen settingsScreen, int i) {
        this.kind = i;
        this.prefs = settingsStore;
        this.enabled = z;
        this.owner = settingsScreen;
    }
}
