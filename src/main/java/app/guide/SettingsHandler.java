/*
 * Applies one settings choice. The index picks which preference the input is written to and which
 * follow-up runs on the settings screen's activity, such as refreshing the guide, restarting the
 * player, reapplying the theme or starting the phone remote server. Each branch casts the input to
 * the type its row supplies (String, Boolean or Integer), so a wrong type throws
 * ClassCastException, and every branch returns Unit. Three branches defer the save to a task run
 * after a PIN check or a premium offer instead of writing it directly.
 */
package app.guide;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.jaltavio.app.ui.MainActivity;

import app.network.AppSettings;
import app.remote.PhoneRemoteServer;
import app.sync.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.net.ServerSocket;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Indexes 0 to 11 have their own branch; any other index, negative ones included, falls to the
 * test-mode branch.
 */
public final class SettingsHandler implements Function1
{
    public final int index;
    public final SettingsStore prefs;
    public final SettingsScreen host;

    /**
     * Both constructors set the same three fields; only the parameter order differs.
     */
    public SettingsHandler(SettingsStore prefs, SettingsScreen root, int index)
    {
        this.index = index;
        this.prefs = prefs;
        this.host = root;
    }

    @Override
    public final Object invoke(Object input)
    {
        int id = index;
        Unit result = Unit.INSTANCE;
        SettingsScreen screen = host;
        switch (id) {
        case 0: {
            String prefValue = (String)input;
            Intrinsics.checkNotNullParameter(prefValue, "it");
            SettingsStore store = prefs;
            store.getClass();
            SharedPreferences prefs = store.prefs;
            // Saved with apply(), then the guide and the current group's channel list are rebuilt
            // so the new order shows at once.
            prefs.edit().putString("channel_order", prefValue).apply();
            screen.activity.refreshGuide();
            screen.activity.reloadChannels(screen.activity.currentGroupId, null);
            return result;
        }
        case 1: {
            boolean prefValue = (Boolean)input;
            prefs.prefs.edit().putBoolean("show_numbers", prefValue).apply();
            screen.activity.refreshGuide();
            return result;
        }
        case 2: {
            String prefValue = (String)input;
            Intrinsics.checkNotNullParameter(prefValue, "v");
            SettingsStore store = prefs;
            store.getClass();
            SharedPreferences prefs = store.prefs;
            prefs.edit().putString("buffer_mode", prefValue).apply();
            // The buffer mode is saved, then the player is restarted.
            screen.activity.restartPlayer();
            return result;
        }
        case 3: {
            String prefValue = (String)input;
            Intrinsics.checkNotNullParameter(prefValue, "v");
            // The value must be a decimal integer string: "30" stores 30, while non-numeric text
            // throws NumberFormatException before anything is saved.
            int minutes = Integer.parseInt(prefValue);
            prefs.prefs.edit().putInt("epg_shift_min", minutes).apply();
            screen.activity.refreshGuide();
            return result;
        }
        case 4: {
            boolean prefValue = (Boolean)input;
            // Nothing is saved here; the save task is handed to requirePin, and the value is
            // written only if that task runs.
            screen.requirePin(new SettingsSaveTask(prefs, prefValue, screen, 0));
            return result;
        }
        case 5: {
            boolean prefValue = (Boolean)input;
            // The lock setting is likewise handed to requirePin inside its own task, with no write
            // in this branch.
            screen.requirePin(new LockSettingsAction(prefs, prefValue));
            return result;
        }
        case 6: {
            boolean prefValue = (Boolean)input;
            // Only premium licences save directly; otherwise the save task is passed along with
            // the premium offer.
            if (AppSettings.licence().isPremium()) {
                prefs.prefs.edit().putBoolean("afr", prefValue).apply();
            } else {
                MainActivity activity = screen.activity;
                activity.offerPremium("Frame-rate matching is part of Lumora Premium.",
                        new SettingsSaveTask(prefs, prefValue, screen, 1));
            }
            return result;
        }
        case 7: {
            boolean prefValue = (Boolean)input;
            SharedPreferences prefs = this.prefs.prefs;
            prefs.edit().putBoolean("night_mode", prefValue).apply();
            screen.activity.applyTheme();
            return result;
        }
        case 8: {
            String prefValue = (String)input;
            Intrinsics.checkNotNullParameter(prefValue, "v");
            // Parsed as a float, so "1.25" stores 1.25; a non-number throws before saving.
            float scale = Float.parseFloat(prefValue);
            prefs.prefs.edit().putFloat("text_scale", scale).apply();
            MainActivity activity = screen.activity;
            // The extra is set before the delayed task is posted, so it is already on the intent
            // when the task runs 300 ms later.
            activity.getIntent().putExtra("nimbus.reopen", "settings");
            Handler handler = activity.handler;
            handler.postDelayed(new MainActionTask(activity, 19), 300L);
            return result;
        }
        case 9: {
            MainActivity activity = screen.activity;
            boolean prefValue = (Boolean)input;
            prefs.prefs.edit().putBoolean("phone_remote", prefValue).apply();
            if (prefValue) {
                activity.getPhoneRemoteServer().start();
            } else {
                PhoneRemoteServer server = activity.getPhoneRemoteServer();
                try {
                    // Disabling closes the server's socket if one is open.
                    ServerSocket serversocket = server.serverSocket;
                    if (serversocket != null) {
                        serversocket.close();
                    }
                }
                catch (Exception _ex) {}
                // A close failure is ignored and the field is cleared anyway, so the server holds
                // no socket after disabling.
                server.serverSocket = null;
            }
            return result;
        }
        case 10: {
            String prefValue = (String)input;
            Intrinsics.checkNotNullParameter(prefValue, "v");
            // Only the exact value "hw" stores true; any other string, including "HW", stores
            // false.
            boolean hw = prefValue.equals("hw");
            prefs.prefs.edit().putBoolean("hw_decoder_first", hw).apply();
            CoroutineScope scope = screen.scope;
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            // Background work runs on the IO dispatcher while the player restart below proceeds on
            // the calling thread.
            BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SupportActions(2, null));
            screen.activity.restartPlayer();
            return result;
        }
        case 11: {
            MainActivity activity = screen.activity;
            // The input is the row's position. The same position picks the replacement from a
            // freshly built HELP list, so both lists must line up.
            int position = ((Integer)input).intValue();
            SharedPreferences prefs = this.prefs.prefs;
            String headers = prefs.getString("captured_headers", "");
            // With stored headers present, both keys are emptied and the row is redrawn; otherwise
            // a long toast gives setup steps and nothing changes.
            if (!StringsKt.isBlank(headers == null ? "" : headers)) {
                prefs.edit().putString("captured_headers", "").apply();
                prefs.edit().putString("captured_format", "").apply();
                screen.itemAdapter.updateItem(position, screen.buildItems(SettingsSection.HELP).get(position));
                activity.showToast(3500L, "Cleared.");
            } else {
                activity.showToast(12000L, "In TiviMate: Settings \u203a Playlists \u203a Add playlist \u203a Xtream Codes.\nServer http://127.0.0.1:8765 \u00b7 user test \u00b7 password test.\nThen play HEADER TEST.");
            }
            return result;
        }
        default: {
            boolean prefValue = (Boolean)input;
            SharedPreferences prefs = this.prefs.prefs;
            // Turning test mode on resets test_step to 0; turning it off leaves test_step as it
            // was.
            prefs.edit().putBoolean("test_mode", prefValue).apply();
            if (prefValue) {
                prefs.edit().putInt("test_step", 0).apply();
                Log.i("TestRun", "==== TEST MODE ON 0.9.0 ====");
            } else {
                Log.i("TestRun", "==== TEST MODE OFF ====");
            }
            screen.activity.refreshTestMode();
            return result;
        }
        }
    }

    public SettingsHandler(SettingsScreen root, SettingsStore prefs, int index)
    {
        this.index = index;
        this.host = root;
        this.prefs = prefs;
    }
}
