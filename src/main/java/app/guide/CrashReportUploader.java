/*
 * Coroutine body for several MainActivity background jobs, chosen by stage. create copies the
 * lambda for a new continuation, invoke runs that copy, and invokeSuspend does the work. Stage 0
 * builds a map from account id to sync state. Stage 2 sends pending crash report files and trims
 * the files left on disk. The other stages return MainActivity.loadData for the activity. None of
 * the stages suspends, so each runs to the end in one call.
 */
package app.guide;

import android.util.Log;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.network.AppSettings;
import app.sync.BackupTransfer;
import app.sync.SupportHelper;
import app.xtream.Account;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class CrashReportUploader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int stage;
    public final MainActivity activity;

    public CrashReportUploader(MainActivity mainActivity, Continuation continuation, int i) {
        super(2, continuation);
        this.stage = i;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.stage) {
            case 0:
                return new CrashReportUploader(this.activity, continuation, 0);
            case 1:
                return new CrashReportUploader(this.activity, continuation, 1);
            case 2:
                return new CrashReportUploader(this.activity, continuation, 2);
            case 3:
                return new CrashReportUploader(this.activity, continuation, 3);
            default:
                return new CrashReportUploader(this.activity, continuation, 4);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (this.stage) {
            case 0:
                // Stage 2 returns Unit.INSTANCE itself. Other stages return whatever j() produced.
                return ((CrashReportUploader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((CrashReportUploader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 2: {
                CrashReportUploader uploader = (CrashReportUploader) create(scope, continuation);
                Unit u = Unit.INSTANCE;
                uploader.invokeSuspend(u);
                return u;
            }
            case 3:
                return ((CrashReportUploader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CrashReportUploader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Each stage first calls throwOnFailure, so a failed result passed in is rethrown before any
     * work starts.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        MainActivity activity = this.activity;
        switch (this.stage) {
            case 0: {
                ResultKt.throwOnFailure(obj);
                Iterable accounts = (Iterable) activity.accounts;
                // The map is sized from the account count (10 when the size is unknown), with a
                // floor of 16; a LinkedHashMap keeps accounts in iteration order.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(accounts, 10));
                int initialCapacity = capacity < 16 ? 16 : capacity;
                Map map = new LinkedHashMap<>(initialCapacity);
                // Accounts that share an id leave one entry, holding the state of the last such
                // account.
                for (Account account : (Iterable<Account>) accounts) {
                    long id = account.id;
                    map.put(Long.valueOf(id), AppSettings.syncManager().stateFor(account));
                }
                return map;
            }
            case 1:
                ResultKt.throwOnFailure(obj);
                return MainActivity.loadData(activity);
            case 2:
                ResultKt.throwOnFailure(obj);
                // Uploads at most five pending crash reports, then keeps only the ten newest files
                if (!StringsKt.isBlank(BackupTransfer.uploadUrl()) && AppSettings.settings().prefs.getBoolean("send_crashes", true)) {
                    // Only the first five files of the list are tried in one run.
                    Iterator iterator = CollectionsKt.take((Iterable) SupportHelper.crashFiles(activity), 5).iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            // The list is read again after the uploads, so files already deleted
                            // don't count: for example 20 files with five sent leaves 15, drop(10)
                            // skips ten and deletes the other five.
                            for (File file : (List<File>) CollectionsKt.drop((Iterable) SupportHelper.crashFiles(activity), 10)) {
                                file.delete();
                            }
                            break;
                        }
                        File file = (File) iterator.next();
                        try {
                            // Each file is read whole as UTF-8 text and deleted only after upload
                            // returns an id.
                            String reportId = BackupTransfer.upload("crash", FilesKt.readText(file, Charsets.UTF_8));
                            Log.i("CrashReporter", "crash report " + file.getName() + " sent as " + reportId);
                            file.delete();
                        } catch (Exception e) {
                            Log.w("CrashReporter", "couldn't send " + file.getName() + ": " + e.getMessage());
                            // The first failed upload ends the loop, which also skips the trimming
                            // pass, so the unsent files and any extra files stay on disk.
                            break;
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                ResultKt.throwOnFailure(obj);
                return MainActivity.loadData(activity);
            default:
                ResultKt.throwOnFailure(obj);
                return MainActivity.loadData(activity);
        }
    }
}
