/*
 * Turns a BufferedSource into a CheckJob and reuses the same shared refs, cache and probe on every
 * call. Priority changes are best effort: failures to read or set the priority are swallowed, and
 * the finally block restores the saved priority even when the transaction throws.
 */
package app.sync;

import okio.BufferedSource;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function1;

import app.catalog.CatalogWriter;
import app.xtream.Account;
import java.util.HashMap;

// Runs one check job in a transaction at background thread priority.
@SuppressWarnings({"Convert2Lambda", "RedundantSuppression"}) public final class CheckRunner implements Function1 {
    public final CatalogWriter probe;
    public final SyncManager source;
    public final Account account;
    public final Ref.IntRef options;
    public final HashMap cache;
    public final Ref.LongRef onFound;
    public final Ref.LongRef onError;
    public CheckRunner(final CatalogWriter probe, final SyncManager source, final Account account, final Ref.IntRef options, final HashMap cache, final Ref.LongRef onFound, final Ref.LongRef onError) { this.probe = probe; this.source = source; this.account = account; this.options = options; this.cache = cache; this.onFound = onFound; this.onError = onError; }

    @Override public Object invoke(Object arg) {
        final BufferedSource request = (BufferedSource) arg;
        final Object result;
        final int tid = android.os.Process.myTid();
        // Stays 0, the default priority, if the current priority cannot be read, so the restore
        // then sets 0.
        int prev = 0;
        try { prev = android.os.Process.getThreadPriority(tid); } catch (final Exception ignored) {
        }
        try { android.os.Process.setThreadPriority(10); } catch (final Exception ignored) {
        }
        try {
        result = probe.db.runInTransaction(new CheckJob(request, source, account, options, cache, onFound, probe, onError));
        } finally {
        try { android.os.Process.setThreadPriority(prev); } catch (final Exception ignored) {
        } }
        // The transaction's result must be a Number. It is unboxed to int and then boxed again as
        // the returned Object.
        return ((Number) result).intValue();
    }
}
