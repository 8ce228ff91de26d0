/*
 * Parses an M3U playlist from a buffered source, inside whatever transaction runs this job, and
 * wires an account action and an overlay handler into the parser. The handler receives the shared
 * Ref holders and the cache by reference, so anything it writes into them stays visible to the
 * caller after parsing.
 */
package app.sync;

import okio.BufferedSource;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;

import app.catalog.CatalogWriter;
import app.xtream.Account;
import java.util.HashMap;
import m3u.M3uParser;

@SuppressWarnings({"TypeParameterHidesVisibleType", "RedundantSuppression"}) public final class CheckJob implements Function0 {
    public final BufferedSource request;
    public final SyncManager source;
    public final Account account;
    public final Ref.IntRef options;
    public final HashMap cache;
    public final Ref.LongRef onFound;
    public final CatalogWriter probe;
    public final Ref.LongRef onError;
    public CheckJob(final BufferedSource request, final SyncManager source, final Account account, final Ref.IntRef options, final HashMap cache, final Ref.LongRef onFound, final CatalogWriter probe, final Ref.LongRef onError) { this.request = request; this.source = source; this.account = account; this.options = options; this.cache = cache; this.onFound = onFound; this.probe = probe; this.onError = onError; }

    @Override public Object invoke() {
        final AccountAction accountAction = new AccountAction(source, account, 1);
        final OverlayActionHandler handler = new OverlayActionHandler(options, cache, onFound, probe, onError, source);
        // The parser's return value is handed back unchanged, and the runner casts it to Number.
        return M3uParser.parse(request, accountAction, handler);
    }
}
