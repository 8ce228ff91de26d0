package app.network;

import android.content.Context;

import app.catalog.CatalogStore;
import app.net.NetworkMonitor;
import app.storage.LocalStore;
import app.sync.LicenceManager;
import app.sync.SettingsStore;
import app.sync.SyncManager;
import app.vod.VodRepository2;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The app-wide services. App.onCreate creates each of them once and stores it here; the rest of the
 * app reads them from here. Nothing here creates a service of its own, apart from the process-wide
 * coroutine scope and the main-thread dispatcher.
 *
 * <p>One member per service; the other names callers used stand for these: settings() for
 * settingsStore()/getSettings()/prefs()/get()/instance()/getInstance() (the preferences);
 * localStore() for store()/getStore()/getLocalStore()/database()/progressStore();
 * vodRepository() for catalogs() (movies/series)/vod()/library()/vodLibraries()/api()/repository()/vodClient();
 * syncManager() for sync()/syncService()/getClient(); licence() for key()/licensing()/billing()/session();
 * networkMonitor for network()/networkStore(); dispatcher for mainContext/uiContext/coroutineContext;
 * profiles for scope/appScope; Dispatchers.getIO() for ioDispatcher.
 */

public final class AppSettings {

    /** The Application. */
    public static Context context;

    /** The "settings" preferences. */
    public static SettingsStore settingsStore;

    /** The user database (accounts, favourites, progress, groups, reminders). */
    public static LocalStore localStore;

    /** The per-account channel catalogues. */
    public static CatalogStore catalogs;

    /** The programme guides. */
    public static app.epg.EpgStore epgs;

    /** Connectivity: the current network and its state flow. */
    public static NetworkMonitor networkMonitor;

    /** Catalogue and guide downloads for every account. */
    public static SyncManager syncManager;

    /** Films and series of every account. */
    public static VodRepository2 vodRepository;

    /** The premium licence. */
    public static LicenceManager licence;

    /** The main-thread dispatcher, for scopes that touch views. */
    public static final CoroutineContext dispatcher = Dispatchers.getMain();

    /** The process-wide scope: work that outlives any screen (syncs, saves). */
    public static final CoroutineScope profiles =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));

    /** Whether the display offers a 4K mode (NetworkClientFactory kind 0), checked once. */
    public static final kotlin.Lazy<Object> fourKActiveSource = kotlin.LazyKt.lazy(new NetworkClientFactory(0));

    private AppSettings() {

    }

    /** The settings (settings()). */
    public static SettingsStore config() {
        return settingsStore;
    }

    public static SettingsStore settings() {
        return settingsStore;
    }

    /** The two stores a backup holds: the user database and the settings. */
    public static LocalStore primaryStore() {
        return localStore();
    }

    public static SettingsStore secondaryStore() {
        return settings();
    }

    public static SyncManager sync() {
        return syncManager();
    }

    /** The channel history (last and previous channel of each playlist) lives in the settings. */
    public static SettingsStore history() {
        return settings();
    }

    public static LocalStore localStore() {
        return localStore;
    }

    public static SyncManager syncManager() {
        return syncManager;
    }

    /** The film and series repository (vodRepository). */
    public static VodRepository2 repository() {
        return vodRepository();
    }

    public static VodRepository2 vodRepository() {
        return vodRepository;
    }

    public static LicenceManager licence() {
        return licence;
    }

    // The other names callers read these under; each hands out the same service.

    /** The background dispatcher (Dispatchers.IO). */
    public static final kotlinx.coroutines.CoroutineDispatcher ioDispatcher = Dispatchers.getIO();

    public static SettingsStore prefs() { return settingsStore; }

    public static SettingsStore settingsStore() { return settingsStore; }

    public static SettingsStore instance() { return settingsStore; }

    public static SettingsStore getInstance() { return settingsStore; }

    /** The settings in force (settingsStore), as MainStateHandler reads its autoReplay. */
    public static SettingsStore current() { return settingsStore; }

    public static LocalStore store() { return localStore; }

    public static LocalStore getLocalStore() { return localStore; }

    public static LocalStore progressStore() { return localStore; }

    public static LocalStore database() { return localStore; }

    /** The accounts of the user database, in their stored order. */
    @SuppressWarnings("unchecked")
    public static java.util.List<app.xtream.Account> accounts() { return localStore.accounts(); }

    /** The programme guides (their open stores by account in guides). */
    public static app.epg.EpgStore get() { return epgs; }

    public static app.sync.Client getClient() { return syncManager; }

    public static VodRepository2 vod() { return vodRepository; }

    public static VodRepository2 library() { return vodRepository; }

    public static VodRepository2 vodLibraries() { return vodRepository; }

    public static VodRepository2 catalogs() { return vodRepository; }

    public static VodRepository2 api() { return vodRepository; }

    public static VodRepository2 vodClient() { return vodRepository; }

    /** Whether the display offers a 4K mode (fourKActiveSource), as the link ranking reads it. */
    public static final kotlin.Lazy<Object> adultLazy = fourKActiveSource;

    /** The premium features on offer (the licence). */
    public static LicenceManager features() { return licence; }

    /** The catalogue syncs (syncManager): whether one runs, the client of an account. */
    public static SyncManager catalogue() { return syncManager; }

    /** The Xtream clients of the accounts. */
    public static app.profile.ProfileStore clients() { return app.profile.ProfileStore.get(); }
}
