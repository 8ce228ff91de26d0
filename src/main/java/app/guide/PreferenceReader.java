/*
 * Reads one stored setting, chosen by id, from SettingsStore and returns it boxed so the caller
 * can use it as a generic value supplier. Most values come straight from SharedPreferences with a
 * default, and several are turned into strings or labels before they are returned.
 */
package app.guide;

import app.network.AppSettings;
import app.sync.SettingsStore;
import kotlin.jvm.functions.Function0;

public final class PreferenceReader implements Function0 {
    public final int id;
    public final SettingsStore settings;

    public PreferenceReader(SettingsStore settings, int id) {
        this.id = id;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Ids 0 and 17 go through SettingsStore methods instead of reading a raw
                // preference key.
                return this.settings.getStartScreen();
            case 1:
                return this.settings.prefs.getBoolean("open_on_boot", false);
            case 2:
                return this.settings.prefs.getBoolean("home_preview", true);
            case 3:
                return this.settings.prefs.getBoolean("merge_variants", true);
            case 4: {
                String value = this.settings.prefs.getString("channel_order", "provider");
                // getString can still return null when the key is stored with a null value, so the
                // default is applied a second time here.
                return value != null ? value : "provider";
            }
            case 5:
                return this.settings.prefs.getBoolean("show_numbers", true);
            case 6: {
                String value = this.settings.prefs.getString("start_quality", "best");
                return value != null ? value : "best";
            }
            case 7: {
                String value = this.settings.prefs.getString("buffer_mode", "balanced");
                return value != null ? value : "balanced";
            }
            case 8:
                // Integer settings are returned as strings, for example 3 becomes "3", so they can
                // be compared against string option ids.
                return String.valueOf(this.settings.prefs.getInt("epg_days", 3));
            case 9:
                return String.valueOf(this.settings.prefs.getInt("epg_shift_min", 0));
            case 10:
                return this.settings.prefs.getBoolean("next_episode", true);
            case 11:
                return String.valueOf(this.settings.prefs.getInt("seek_step", 10));
            case 12:
                return this.settings.prefs.getBoolean("subs", false);
            case 13:
                return this.settings.prefs.getBoolean("hide_adult", true);
            case 14:
                return this.settings.prefs.getBoolean("lock_adult", true);
            case 15:
                return this.settings.prefs.getBoolean("lock_settings", false);
            case 16:
                // Reads true only when the setting is on and Premium (or its trial) is on.
                return this.settings.prefs.getBoolean("afr", false) && AppSettings.licence().isPremium();
            case 17:
                return this.settings.isNightMode();
            case 18:
                return String.valueOf(this.settings.prefs.getInt("sound_sync_ms", 0));
            case 19:
                // Stored scales are reduced to two labels, with a strict threshold: 1.1 gives
                // "1.15", while 1.05 and 1.0 give "1.0".
                return this.settings.prefs.getFloat("text_scale", 1.0f) > 1.05f ? "1.15" : "1.0";
            case 20:
                return this.settings.prefs.getBoolean("phone_remote", true);
            case 21:
                // Maps the boolean to the option ids "hw" or "auto" instead of returning it
                // directly.
                return this.settings.prefs.getBoolean("hw_decoder_first", true) ? "hw" : "auto";
            case 22:
                return this.settings.prefs.getBoolean("test_mode", false);
            case 23:
                return this.settings.prefs.getBoolean("send_crashes", true);
            default:
                // Every id not listed above, from 24 upward and also any negative id, falls
                // through to this refresh interval, which defaults to 24.
                return String.valueOf(this.settings.prefs.getInt("refresh_hours", 24));
        }
    }
}
