package app.sync;

import app.catalog.CatalogWriter;
import app.xtream.Account;
import java.util.HashMap;

// Runs one check job in a transaction at background thread priority.
@SuppressWarnings({"Convert2Lambda", "RedundantSuppression"}) public final class CheckRunner implements q3.l_2 {
    public final CatalogWriter probe;
    public final SyncManager source;
    public final Account account;
    public final r3.k_2 options;
    public final HashMap cache;
    public final r3.l_2 onFound;
    public final r3.l_2 onError;
    public CheckRunner(final CatalogWriter probe, final SyncManager source, final Account account, final r3.k_2 options, final HashMap cache, final r3.l_2 onFound, final r3.l_2 onError) { this.probe = probe; this.source = source; this.account = account; this.options = options; this.cache = cache; this.onFound = onFound; this.onError = onError; }

    @Override public Object a(Object arg) {
        final v4.g_2 request = (v4.g_2) arg;
        final Object result;
        final int tid = android.os.Process.myTid();
        int prev = 0;
        // If the priority read fails, prev stays 0, and that is what finally restores.
        try { prev = android.os.Process.getThreadPriority(tid); } catch (final Exception ignored) {
        }
        try { android.os.Process.setThreadPriority(10); } catch (final Exception ignored) {
        }
        try {
        // The whole CheckJob runs in one database transaction, and finally restores the priority
        // even when the job throws.
        result = probe.database.runInTransaction(new CheckJob(request, source, account, options, cache, onFound, probe, onError));
        } finally {
        try { android.os.Process.setThreadPriority(prev); } catch (final Exception ignored) {
        } }
        // The transaction result must be a Number; its int value is what the caller receives.
        return ((Number) result).intValue();
    }
}
