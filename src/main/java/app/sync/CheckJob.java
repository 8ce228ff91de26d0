package app.sync;

import app.catalog.CatalogWriter;
import app.xtream.Account;
import java.util.HashMap;
import m3u.M3uParser;

@SuppressWarnings({"TypeParameterHidesVisibleType", "RedundantSuppression"}) public final class CheckJob implements q3.a_2 {
    public final v4.g_2 request;
    public final SyncManager source;
    public final Account account;
    public final r3.k_2 options;
    public final HashMap cache;
    public final r3.l_2 onFound;
    public final CatalogWriter probe;
    public final r3.l_2 onError;
    public CheckJob(final v4.g_2 request, final SyncManager source, final Account account, final r3.k_2 options, final HashMap cache, final r3.l_2 onFound, final CatalogWriter probe, final r3.l_2 onError) { this.request = request; this.source = source; this.account = account; this.options = options; this.cache = cache; this.onFound = onFound; this.probe = probe; this.onError = onError; }

    // Builds the account action (kind 1) and the overlay handler, then parses the request.
    // CheckRunner runs this in a transaction and reads the result as a Number.
    @Override public Object b() {
        final AccountAction accountAction = new AccountAction(source, account, 1);
        final OverlayActionHandler handler = new OverlayActionHandler(options, cache, onFound, probe, onError, source);
        return M3uParser.parse(request, accountAction, handler);
    }
}
