/*
 * Writes one settings value into SettingsStore's SharedPreferences. The type field chooses the
 * preference key and how the value is read. Boolean types unbox the value, so null throws
 * NullPointerException. String types are null-checked, and numeric ones parse the text with
 * Integer.parseInt, which throws NumberFormatException before anything is written. Each write ends
 * with apply(), which updates the in-memory preferences at once and saves to disk in the
 * background. Type 7 goes through setSubs, and type 9 also updates AvSync.
 */
package app.guide;

import app.player2.AvSync;
import app.sync.SettingsStore;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsWriter implements Function1 {
    public final int type;
    public final SettingsStore settings;

    public SettingsWriter(SettingsStore settingsStore, int type) {
        this.type = type;
        this.settings = settingsStore;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Types 0 to 10 have their own cases. Any other value, negatives included, falls to
        // default and writes refresh_hours.
        switch (this.type) {
            case 0: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                store.getClass();
                store.prefs.edit().putString("start_screen", text).apply();
                break;
            }
            case 1: {
                SettingsStore store = this.settings;
                boolean enabled = ((Boolean) value).booleanValue();
                store.prefs.edit().putBoolean("open_on_boot", enabled).apply();
                break;
            }
            case 2: {
                SettingsStore store = this.settings;
                boolean enabled = ((Boolean) value).booleanValue();
                store.prefs.edit().putBoolean("home_preview", enabled).apply();
                break;
            }
            case 3: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                store.getClass();
                store.prefs.edit().putString("start_quality", text).apply();
                break;
            }
            case 4: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                // For example, "7" stores 7 under epg_days, while "7 " or "" throws before the
                // editor is opened.
                int number = Integer.parseInt(text);
                store.prefs.edit().putInt("epg_days", number).apply();
                break;
            }
            case 5: {
                SettingsStore store = this.settings;
                boolean enabled = ((Boolean) value).booleanValue();
                store.prefs.edit().putBoolean("next_episode", enabled).apply();
                break;
            }
            case 6: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                int number = Integer.parseInt(text);
                store.prefs.edit().putInt("seek_step", number).apply();
                break;
            }
            case 7:
                // Only this case casts to Boolean without unboxing and leaves the storage to
                // setSubs.
                this.settings.setSubs((Boolean) value);
                break;
            case 8: {
                SettingsStore store = this.settings;
                boolean enabled = ((Boolean) value).booleanValue();
                store.prefs.edit().putBoolean("hide_adult", enabled).apply();
                break;
            }
            case 9: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                int number = Integer.parseInt(text);
                store.prefs.edit().putInt("sound_sync_ms", number).apply();
                List list = AvSync.syncOffsets;
                // Here the int is multiplied by a long, so the product is computed as a long. For
                // example, "40" stores 40 under sound_sync_ms and sets lastSyncTime to 40000.
                AvSync.lastSyncTime = number * 1000L;
                break;
            }
            case 10: {
                SettingsStore store = this.settings;
                boolean enabled = ((Boolean) value).booleanValue();
                store.prefs.edit().putBoolean("send_crashes", enabled).apply();
                break;
            }
            default: {
                SettingsStore store = this.settings;
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "it");
                int number = Integer.parseInt(text);
                store.prefs.edit().putInt("refresh_hours", number).apply();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
