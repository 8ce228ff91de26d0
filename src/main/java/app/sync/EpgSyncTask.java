/*
 * Imports one XMLTV guide HTTP response into the account's guide database. The database is opened
 * on the first call and cached in the shared ObjectRef, so later responses handled through the
 * same ref reuse it. The body is checked for gzip, fed to an XmlPullParser obtained from the
 * source, and imported by EpgImporter at background thread priority, after which the earlier
 * priority is restored. Any throwable, checked or not, leaves invoke unchanged through rethrow.
 */
package app.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import okhttp3.Response;

import static app.util.Files.prepareFile;

import android.util.Log;

import app.catalog.CatalogStore;
import app.catalog.ChannelDao;
import app.epg.ImportResult;
import app.epg.EpgImporter;
import app.storage.Database;
import app.stream.Pool;
import app.xtream.Account;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;
import org.xmlpull.v1.XmlPullParser;

public final class EpgSyncTask implements Function1 {
    public final Ref.ObjectRef context;
    public final SyncManager source;
    public final Account account;
    public final boolean fillGaps;
    public final ChannelDao options;
    public final long timeoutMs;
    public final long deadline;
    public final Map extras;
    public EpgSyncTask(final Ref.ObjectRef context, final SyncManager source, final Account account, final boolean fillGaps, final ChannelDao options, final long timeoutMs, final long deadline, final Map extras) { this.context = context; this.source = source; this.account = account; this.fillGaps = fillGaps; this.options = options; this.timeoutMs = timeoutMs; this.deadline = deadline; this.extras = extras; }

    @Override public Object invoke(Object arg) { try {
        final Response e = (Response) arg;
        final Database epgDb = (Database) context.element; // opened once, then kept in the shared ref
        Database db = epgDb;
        if (db == null) {
            final ScheduledExecutorService executor = CatalogStore.closer;
            // Makes sure the database file is ready before Pool opens it by path.
            prepareFile(source.getApi().databaseFile(account.id));
            db = Pool.open(source.getApi().databaseFile(account.id).getPath(), true);
            context.element = db;
        }
        InputStream raw = e.body().byteStream();
        // Gzip-aware: look at the magic bytes (1f 8b) instead of trusting the URL.
        final BufferedInputStream in = new BufferedInputStream(raw, 64 * 1024);
        // Mark and reset let the two checked bytes be read again, so the parser sees the stream
        // from its first byte. A body shorter than two bytes gives -1 and is treated as plain.
        in.mark(2);
        final int b0 = in.read();
        final int b1 = in.read();
        in.reset();
        final InputStream use = (b0 == 0x1f && b1 == 0x8b) ? new BufferedInputStream(new GZIPInputStream(in, 64 * 1024), 64 * 1024) : in;
        final XmlPullParser pp = (XmlPullParser) source.playlistDao.invoke();
        try { pp.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true); } catch (Exception ignored) {
        }
        // A null encoding lets the parser work out the charset from the document itself.
        pp.setInput(use, (String) null);
        // parse at background priority, then restore the thread's own
        final int tid = android.os.Process.myTid();
        int prio = 0;
        try { prio = android.os.Process.getThreadPriority(tid); } catch (final Exception ignored) {
        } // can't read
        try { android.os.Process.setThreadPriority(10); } catch (final Exception ignored) {
        }
        final ImportResult x;
        // Restoring the priority in finally keeps the caller's priority even when the import
        // throws.
        try { x = new EpgImporter(db, options, timeoutMs, deadline, fillGaps, extras).importXml(pp); } finally { try { android.os.Process.setThreadPriority(prio); } catch (final Exception ignored) {
        } }
        Log.i("SyncManager", //
                "EPG" + (fillGaps ? " (extra, filling gaps)" : "") + ": " + x);
        return Unit.INSTANCE;
    } catch (final Throwable thrown) { throw rethrow(thrown); } }

    // passes checked exceptions on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions escape without
        // being declared or wrapped.
        throw (T) thrown;
    }
}
