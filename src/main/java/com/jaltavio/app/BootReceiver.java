/*
 * Launches MainActivity after a boot-completed or quick-boot broadcast, but only when the stored
 * open_on_boot preference is true.
 */
package com.jaltavio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Opens the app on start-up, when the "open on start-up" option is on. */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
                && !"android.intent.action.QUICKBOOT_POWERON".equals(action)) return;
        // The preference defaults to false, so nothing opens until it has been turned on.
        if (!new app.sync.SettingsStore(context).prefs.getBoolean("open_on_boot", false)) return;
        try {
            // A receiver's context isn't an Activity, so the launch needs FLAG_ACTIVITY_NEW_TASK;
            // a failure is logged, not rethrown.
            context.startActivity(new Intent(context, com.jaltavio.app.ui.MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.w("Boot", "couldn't open on start-up: " + e.getMessage());
        }
    }
}
