/*
 * Checks application start-up under Robolectric, which creates the App and runs its onCreate
 * before each test, and checks that the boot receiver depends on the open_on_boot preference.
 */
package com.jaltavio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.network.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** App.onCreate wires the services before anything else runs; BootReceiver opens the app when asked to. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateFillsTheServices() {
        // The application built from the manifest must be App, or none of the services below would
        // have been set up by its onCreate.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, AppSettings.context);
        assertNotNull(AppSettings.settings());
        assertNotNull(AppSettings.localStore());
        assertNotNull(AppSettings.catalogs);
        assertNotNull(AppSettings.epgs);
        assertNotNull(AppSettings.networkMonitor);
        assertNotNull(AppSettings.syncManager());
        // The sync manager holds the very VOD repository that the settings expose.
        assertSame(AppSettings.vodRepository(), AppSettings.syncManager().provider);
        assertNotNull(AppSettings.licence());
        // The one-off resets ran and were marked.
        assertTrue(AppSettings.settings().isDone("freeze_reset_1"));
        assertTrue(AppSettings.settings().isDone("picture_reset_2"));
    }

    @Test
    public void bootOpensTheAppOnlyWhenTheOptionIsOn() {
        Context app = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the preference unset, a completed boot starts nothing.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        // commit() writes synchronously, so the receiver below reads the option as on.
        AppSettings.settings().prefs.edit().putBoolean("open_on_boot", true).commit();
        // The quick power-on action is handled the same way as a completed boot.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.QUICKBOOT_POWERON"));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().endsWith("ui.MainActivity"));
    }
}
