/*
 * Sets up process-wide state when the application starts and publishes it through static fields of
 * AppSettings. It starts a background log thread at most once per process and installs a crash
 * handler that chains to the previous one. It then builds the shared objects in dependency order:
 * the settings store before the first settings() read, the local, catalog and EPG stores before
 * the SyncManager that takes them, and the VOD repository, which is then wired into the sync
 * manager. Last, it runs two one-off data resets, each recorded in settings so it runs only until
 * it succeeds once.
 */
package com.jaltavio.app;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import app.network.AppSettings;

import java.io.File;

public final class App extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // File logging, started once per process.
        if (!app.sync.BackupTransfer.started) {
            // The flag is set before the thread starts, so a repeated onCreate in the same process
            // skips the whole block.
            app.sync.BackupTransfer.started = true;
            File logDir = new File(getFilesDir(), "logs");
            // mkdirs also returns false when the directory already exists; the result isn't
            // checked, and the log thread gets the path either way.
            logDir.mkdirs();
            app.sync.BackupTransfer.logDir = logDir;
            Thread logThread = new Thread(new app.stream.TaskRunnable(2, logDir), "app-log");
            // A daemon thread never keeps the process alive, and priority 3 is below
            // Thread.NORM_PRIORITY (5).
            logThread.setDaemon(true);
            logThread.setPriority(3);
            logThread.start();
        }
        // Global crash handler, chained to the previous default handler.
        File crashDir = new File(getFilesDir(), "crashes");
        crashDir.mkdirs();
        // The argument is evaluated first, so CrashLogger receives the handler that was the
        // default before this call.
        Thread.setDefaultUncaughtExceptionHandler(
                new app.sync.CrashLogger(crashDir, Thread.getDefaultUncaughtExceptionHandler()));
        AppSettings.context = this;
        AppSettings.settingsStore = new app.sync.SettingsStore(this);
        // Multiplying by 1000L works in long arithmetic, so a stored 250 becomes 250000 without
        // int overflow; a missing key gives 0.
        app.player2.AvSync.lastSyncTime = AppSettings.settings().prefs.getInt("sound_sync_ms", 0) * 1000L;

        // One Pool instance is shared by the catalog store, the EPG store and both VOD
        // directories.
        app.stream.Pool pool = new app.stream.Pool(9);
        // The local store, in the db directory.
        File dbDir = new File(getFilesDir(), "db");
        // The user database is opened through the static Pool.open, not through the shared pool
        // instance.
        AppSettings.localStore = new app.storage.LocalStore(app.stream.Pool.open(
                new File(dbDir, "user.db").getPath(), false));
        AppSettings.catalogs = new app.catalog.CatalogStore(dbDir, pool);
        AppSettings.epgs = new app.epg.EpgStore(dbDir, pool);
        app.net.NetworkMonitor networkMonitor = new app.net.NetworkMonitor(this);
        try {
            ((ConnectivityManager) networkMonitor.connectivityManager)
                    .registerDefaultNetworkCallback((app.net.NetworkCallbackListener) networkMonitor.callback);
        } catch (Exception e) {
            // A failed registration is only logged; the monitor is still published below, just
            // without its callback registered.
            Log.w("NetworkMonitor", "registerDefaultNetworkCallback failed", e);
        }
        AppSettings.networkMonitor = networkMonitor;
        AppSettings.syncManager = new app.sync.SyncManager(
                AppSettings.profiles, AppSettings.localStore(), AppSettings.catalogs,
                AppSettings.epgs, AppSettings.settings(),
                new app.network.NetworkClientFactory(1),
                new app.network.NetworkClientFactory(2));
        AppSettings.vodRepository = new app.vod.VodRepository2(
                new app.catalog.VodDirectory(dbDir, pool, app.vod.VodKind.MOVIE),
                new app.catalog.VodDirectory(dbDir, pool, app.vod.VodKind.SERIES),
                AppSettings.settings(), new app.network.Mapper(0));
        // The repository is created after the sync manager, so it can only be attached here.
        AppSettings.syncManager().provider = AppSettings.vodRepository();
        // trim drops leading and trailing spaces, for example when MANUFACTURER is empty; Math.min
        // keeps substring in range for names shorter than 60 characters.
        String deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim();
        AppSettings.licence = new app.sync.LicenceManager(
                getSharedPreferences("licence", MODE_PRIVATE), androidDeviceId(this),
                deviceName.substring(0, Math.min(60, deviceName.length())));
        // One-off reset, run once and then marked done.
        if (!AppSettings.settings().isDone("freeze_reset_1")) {
            app.storage.LocalStore store = AppSettings.localStore();
            store.db.runInTransaction(new app.storage.SchemaMigration(store, 7));
            // This is reached only if the migration didn't throw, so a failed run is retried on
            // the next start.
            AppSettings.settings().markDone("freeze_reset_1");
        }

        // One-off reset #2: the same reset plus clearing picture health and the
        // preferred links, all in one transaction.
        if (!AppSettings.settings().isDone("picture_reset_2")) {
            app.storage.LocalStore store = AppSettings.localStore();
            android.database.sqlite.SQLiteDatabase conn = store.db.db;
            // Opening the transaction on the underlying connection makes all three steps one unit:
            // if any of them throws, setTransactionSuccessful is skipped and endTransaction rolls
            // everything back.
            conn.beginTransaction();
            try {
                store.db.runInTransaction(new app.storage.SchemaMigration(store, 7));
                store.db.execute("UPDATE health SET relaxed = 0, way = -1");
                store.db.execute("DELETE FROM preferred_link");
                conn.setTransactionSuccessful();
            } finally {
                conn.endTransaction();
            }
            // This is marked only after the transaction has ended, so an exception leaves it
            // unmarked and it reruns on the next launch.
            AppSettings.settings().markDone("picture_reset_2");
        }
    }

    /** SHA-256 of the salted Android ID, as lowercase hex. */
    private static String androidDeviceId(Application app) {
        try {
            // A null ANDROID_ID becomes "unknown", and a fixed prefix is prepended before hashing.
            String id = android.provider.Settings.Secure.getString(
                    app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("nimbus-trial:" + (id != null ? id : "unknown"))
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff gives each byte two hex digits, for example -1 becomes "ff", so
            // the 32-byte digest yields 64 characters.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // The Java platform requires every MessageDigest implementation to support SHA-256, so
            // this checked exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
