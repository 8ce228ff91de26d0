/*
 * Settings write for SettingsScreen, with the action fixed by kind. Kind 0 stores enabled under
 * "lock_adult" and reloads the activity's content. Any other kind stores it under "afr" and only
 * refreshes the screen's items. Both writes use SharedPreferences apply, which updates the
 * in-memory values at once and writes to disk in the background, so a read that follows straight
 * after sees the new value.
 */
package app.guide;

import app.sync.SettingsStore;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsSaveTask implements Function0 {
    public final int kind;
    public final SettingsStore prefs;
    public final boolean enabled;
    public final SettingsScreen owner;

    @Override
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        SettingsScreen settingsScreen = this.owner;
        boolean z = this.enabled;
        SettingsStore settingsStore = this.prefs;
        switch (i) {
            case 0:
                // Written before reloadContent runs, so the reload starts after the new value is
                // in place.
                settingsStore.prefs.edit().putBoolean("lock_adult", z).apply();
                MainActivity mainActivity = settingsScreen.activity;
                // This kind reloads the activity's content, while the other kind only redraws this
                // screen's list.
                mainActivity.reloadContent();
                return unit;
            default:
                settingsStore.prefs.edit().putBoolean("afr", z).apply();
                // Refreshes the items after the write, so the list reflects the new "afr" value.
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
