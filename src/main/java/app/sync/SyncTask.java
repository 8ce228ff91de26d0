/*
 * Coroutine body for one account's sync work, chosen by variant. Variant 0 closes any open catalog
 * for the account, re-runs the channel merge and ANALYZE on the stored catalog file while holding
 * the store's lock, reopens it, sets the manager's state to idle and bumps the refresh counter.
 * Variant 1 compares stored sync times and the presence of local data to collect the stale
 * categories. Other variants build a new catalog from the M3U playlist into a build file, merge
 * and publish it, record the sync time and bump the counter, discarding the build database if a
 * later step fails.
 */
package app.sync;

import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import app.catalog.CatalogMergeTask;
import app.catalog.CatalogStore;
import app.catalog.CatalogWriter;
import app.catalog.ChannelDao;
import app.catalog.ChannelInfo;
import app.storage.Database;
import app.stream.Pool;
import app.stream.Strings;
import app.vod.VodRepository2;
import app.xtream.Account;
import app.xtream.ProviderException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import static app.util.Files.prepareFile;

/**
 * Background sync work for one account: variant 0 re-merges the stored catalog,
 * variant 1 works out which categories are stale, any other variant loads the
 * M3U playlist into a new catalog.
 */
public final class SyncTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects which of the three jobs invokeSuspend runs; create passes it on so every new
     * instance does the same job.
     */
    public final int variant;
    public final SyncManager manager;
    public final Account account;

    public SyncTask(SyncManager syncManager, Account account, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.manager = syncManager;
        this.account = account;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new SyncTask(this.manager, this.account, continuation, 0);
            case 1:
                return new SyncTask(this.manager, this.account, continuation, 1);
            default:
                return new SyncTask(this.manager, this.account, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        int variant = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        switch (variant) {
            // Variant 0 discards invokeSuspend's value and returns Unit, while the others return
            // what invokeSuspend yields: the stale category set, or the counter value before the
            // increment.
            case 0:
                SyncTask syncTask = (SyncTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                syncTask.invokeSuspend(unit);
                return unit;
            case 1:
                return ((SyncTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SyncTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.variant) {
                case 0: {
                    // throwOnFailure rethrows if the resumed result holds a failure, so no work
                    // starts after a failed resume.
                    ResultKt.throwOnFailure(result);
                    this.manager.sendStatus("Organising channels", "");
                    SyncManager syncManager = this.manager;
                    CatalogStore catalogStore = syncManager.getRepository();
                    long id = this.account.id;
                    // Holding the catalog store's monitor keeps the close, merge and reopen steps
                    // together against other code that synchronizes on the same store.
                    synchronized (catalogStore) {
                        // The cached handle is taken out of the store's map and closed first, so
                        // the file is reopened by Pool.open while no handle for this account
                        // remains in the map.
                        ChannelDao channelDao = (ChannelDao) catalogStore.openCatalogs.remove(Long.valueOf(id));
                        if (channelDao != null) {
                            channelDao.database.close();
                        }
                        File file = catalogStore.catalogFile(id);
                        // With no catalog file the merge is skipped, but the state still goes idle
                        // and the counter still increments.
                        if (file.exists()) {
                            String path = file.getPath();
                            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                            Database database = Pool.open(path, false);
                            try {
                                // merge_variants reads as true when it has never been set.
                                boolean mergeVariants = syncManager.getPrefs().prefs.getBoolean("merge_variants", true);
                                ChannelInfo mergeOptions = new ChannelInfo(((Boolean) syncManager.guideDao.invoke()).booleanValue());
                                database.runInTransaction(new CatalogMergeTask(database, mergeVariants, mergeOptions));
                                database.execute("ANALYZE");
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    CloseableKt.closeFinally(database, th);
                                }
                            }
                            // On success the merge database is closed before the store's
                            // openCatalog opens the file again.
                            database.close();
                            catalogStore.openCatalog(id);
                        }
                    }
                    syncManager.updates.setValue(SyncIdle.INSTANCE);
                    MutableStateFlow refreshCount = syncManager.getRefreshCount();
                    // Read and write of the counter: a value of 4 becomes 5.
                    int count = ((Number) refreshCount.getValue()).intValue() + 1;
                    refreshCount.setValue(Integer.valueOf(count));
                    return Unit.INSTANCE;
                }
                case 1: {
                    SyncCategory syncCategory = SyncCategory.CATALOG;
                    ResultKt.throwOnFailure(result);
                    SyncManager syncManager2 = this.manager;
                    Account account = this.account;
                    syncManager2.getClass();
                    Intrinsics.checkNotNullParameter(account, "account");
                    long id2 = account.id;
                    // The LinkedHashSet keeps insertion order CATALOG, EPG, MOVIES, SERIES and
                    // ignores duplicates.
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    SettingsStore settingsStore = syncManager2.getPrefs();
                    SharedPreferences sharedPreferences = settingsStore.prefs;
                    // A missing sync time reads as 0; isStale weighs that time together with
                    // whether a catalog could be opened.
                    long catalogSyncTime = sharedPreferences.getLong(Strings.key(id2, "cat_sync_"), 0L);
                    boolean hasCatalog = syncManager2.getRepository().openCatalog(id2) != null;
                    if (syncManager2.isStale(catalogSyncTime, hasCatalog)) {
                        linkedHashSet.add(syncCategory);
                    }
                    // EPG is added whenever CATALOG already is; otherwise its own time decides,
                    // with epg_shift_min multiplied by 60 before openGuide, so 30 becomes 1800.
                    if (linkedHashSet.contains(syncCategory) || syncManager2.isStale(sharedPreferences.getLong(Strings.key(id2, "epg_sync_"), 0L), syncManager2.getApi().openGuide(id2, ((long) sharedPreferences.getInt("epg_shift_min", 0)) * 60) != null)) {
                        linkedHashSet.add(SyncCategory.EPG);
                    }
                    VodRepository2 vodRepository2 = syncManager2.provider;
                    // Movies and series are checked only when a provider exists and the account
                    // has no M3U URL.
                    if (vodRepository2 != null && !account.hasM3uUrl()) {
                        if (syncManager2.isStale(settingsStore.getVodSyncTime(id2, "movie"), vodRepository2.getMovieDirs().open(id2) != null)) {
                            linkedHashSet.add(SyncCategory.MOVIES);
                        }
                        if (syncManager2.isStale(settingsStore.getVodSyncTime(id2, "series"), vodRepository2.getSeriesDirs().open(id2) != null)) {
                            linkedHashSet.add(SyncCategory.SERIES);
                        }
                    }
                    // An empty set means none of the checks found stale data.
                    return linkedHashSet;
                }
                default: {
                    Account account2 = this.account;
                    SyncManager syncManager3 = this.manager;
                    SettingsStore settingsStore2 = syncManager3.getPrefs();
                    CatalogStore catalogStore2 = syncManager3.getRepository();
                    ResultKt.throwOnFailure(result);
                    // Set only when building fails after the build database was opened.
                    Database failedBuild = null;
                    try {
                        File file2 = catalogStore2.buildFile(account2.id);
                        prepareFile(file2);
                        String path2 = file2.getPath();
                        Intrinsics.checkNotNullExpressionValue(path2, "getPath(...)");
                        Database buildDatabase = Pool.open(path2, true);
                        try {
                            CatalogWriter catalogWriter = new CatalogWriter(buildDatabase);
                            syncManager3.sendStatus("Loading playlist", "");
                            HashMap groups = new HashMap();
                            // The map and Ref holders are handed to CheckRunner along with the
                            // writer; after openPlaylist returns, groups.size() and
                            // filmsLeftOut.element feed the log line.
                            Ref.LongRef ref = new Ref.LongRef();
                            Ref.IntRef filmsLeftOut = new Ref.IntRef();
                            Ref.LongRef ref2 = new Ref.LongRef();
                            Account account3 = this.account;
                            syncManager3.openPlaylist(account3, new CheckRunner(catalogWriter, syncManager3, account3, filmsLeftOut, groups, ref, ref2));
                            // The writer is closed before its streamCount is read and before the
                            // merge runs on the same database.
                            catalogWriter.close();
                            Log.i("SyncManager", "M3U: " + catalogWriter.streamCount + " channels in " + groups.size() + " groups, " + filmsLeftOut.element + " films left out");
                            int channelCount = catalogWriter.streamCount;
                            // A playlist with no live channels throws here, so the outer catch
                            // discards the build and no sync time is stored.
                            if (channelCount == 0) {
                                throw new ProviderException("The playlist has no live channels.", null);
                            }
                            // The count is formatted with grouping separators, so 12345 shows as
                            // 12,345 in an English locale.
                            syncManager3.sendStatus("Organising channels", String.format("%,d", Arrays.copyOf(new Object[]{new Integer(channelCount)}, 1)));
                            // If reading the current priority fails, priority stays 0 and the
                            // thread is later restored to 0.
                            int myTid = Process.myTid();
                            int priority = 0;
                            try {
                                priority = Process.getThreadPriority(myTid);
                            } catch (Exception unused) {
                            }
                            try {
                                // Lowers the thread to 10, Android's background priority, for the
                                // merge; any failure to change it is ignored.
                                Process.setThreadPriority(10);
                            } catch (Exception unused2) {
                            }
                            try {
                                boolean mergeVariants = settingsStore2.prefs.getBoolean("merge_variants", true);
                                ChannelInfo mergeOptions2 = new ChannelInfo(((Boolean) syncManager3.guideDao.invoke()).booleanValue());
                                buildDatabase.runInTransaction(new CatalogMergeTask(buildDatabase, mergeVariants, mergeOptions2));
                                buildDatabase.execute("ANALYZE");
                            } finally {
                                try {
                                    Process.setThreadPriority(priority);
                                } catch (Exception unused3) {
                                }
                            }
                            // The sync time and counter are updated only after publishBuild
                            // returns without throwing.
                            catalogStore2.publishBuild(account2.id, buildDatabase);
                        } catch (Throwable th2) {
                            // Any throwable from here on marks the opened build database for
                            // discard; failures in buildFile, prepareFile or Pool.open leave
                            // failedBuild null, so nothing is discarded.
                            failedBuild = buildDatabase;
                            throw th2;
                        }
                        long id3 = account2.id;
                        long currentTimeMillis = System.currentTimeMillis();
                        // Records the completion time in milliseconds under this account's
                        // cat_sync_ key.
                        settingsStore2.prefs.edit().putLong("cat_sync_" + id3, currentTimeMillis).apply();
                        MutableStateFlow refreshCount2 = syncManager3.getRefreshCount();
                        // Returns the counter value before the increment: with 4 stored, the
                        // counter becomes 5 and 4 is returned.
                        int intValue = ((Number) refreshCount2.getValue()).intValue();
                        refreshCount2.setValue(Integer.valueOf(intValue + 1));
                        return new Integer(intValue);
                    } catch (Throwable th3) {
                        if (failedBuild != null) {
                            catalogStore2.discardBuild(account2.id, failedBuild);
                        }
                        throw th3;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Passes every throwable through unchanged, whether checked or not.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
