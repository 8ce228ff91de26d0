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

/**
 * One coroutine body per stage. a() recreates the body with the same stage, so each run keeps its
 * stage.
 */
public final class CrashReportUploader extends k3.i_2 implements q3.p_2 {
    public final int stage;
    public final MainActivity activity;

    public CrashReportUploader(MainActivity mainActivity, i3.c_2 continuation, int i) {
        super(continuation);
        this.stage = i;
        this.activity = mainActivity;
    }

    @Override // k3.i_2
    public final i3.c_2 a(i3.c_2 continuation, Object obj) {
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

    @Override // q3.p_2
    public final Object g(Object obj, Object obj2) {
        x3.u_2 scope = (x3.u_2) obj;
        i3.c_2 continuation = (i3.c_2) obj2;
        switch (this.stage) {
            case 0:
                // Stage 2 returns e3.g_2.a itself. Other stages return whatever j() produced.
                return ((CrashReportUploader) a(continuation, scope)).j(e3.g_2.a);
            case 1:
                return ((CrashReportUploader) a(continuation, scope)).j(e3.g_2.a);
            case 2: {
                CrashReportUploader uploader = (CrashReportUploader) a(continuation, scope);
                e3.g_2 u = e3.g_2.a;
                uploader.j(u);
                return u;
            }
            case 3:
                return ((CrashReportUploader) a(continuation, scope)).j(e3.g_2.a);
            default:
                return ((CrashReportUploader) a(continuation, scope)).j(e3.g_2.a);
        }
    }

    @Override // k3.i_2
    public final Object j(Object obj) {
        MainActivity activity = this.activity;
        switch (this.stage) {
            case 0: {
                p.h.W(obj);
                Iterable accounts = (Iterable) activity.accounts;
                // The initial capacity is never below 16. Accounts that share an id keep only the
                // last state, and the LinkedHashMap keeps account order.
                int capacity = f3.y_2.g0(f3.m_2.h0(accounts, 10));
                int initialCapacity = capacity < 16 ? 16 : capacity;
                Map map = new LinkedHashMap<>(initialCapacity);
                for (Account account : (Iterable<Account>) accounts) {
                    long id = account.id;
                    map.put(Long.valueOf(id), AppSettings.store().stateFor(account.id));
                }
                return map;
            }
            case 1:
                p.h.W(obj);
                return MainActivity.loadData(activity);
            case 2:
                p.h.W(obj);
                // Uploads at most five pending crash reports, then keeps only the ten newest files
                if (!v3.j_2.l0("https://crash-reports.example/logs/upload") && AppSettings.settings().preferences.getBoolean("send_crashes", true)) {
                    Iterator iterator = f3.k_2.y0((Iterable) SupportHelper.crashFiles(activity), 5).iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            // The file list is read again so files already uploaded and deleted
                            // are not counted toward the ten kept.
                            for (File file : (List<File>) f3.k_2.o0((Iterable) SupportHelper.crashFiles(activity), 10)) {
                                file.delete();
                            }
                            break;
                        }
                        File file = (File) iterator.next();
                        try {
                            String reportId = BackupTransfer.upload("crash", p.h.P(file));
                            Log.i("CrashReporter", "crash report " + file.getName() + " sent as " + reportId);
                            // A file is deleted only after its upload returns.
                            file.delete();
                        } catch (Exception e) {
                            Log.w("CrashReporter", "couldn't send " + file.getName() + ": " + e.getMessage());
                            // The first failure stops further uploads and also skips the cleanup
                            // pass for this run.
                            break;
                        }
                    }
                }
                return e3.g_2.a;
            case 3:
                p.h.W(obj);
                return MainActivity.loadData(activity);
            default:
                p.h.W(obj);
                return MainActivity.loadData(activity);
        }
    }
}
