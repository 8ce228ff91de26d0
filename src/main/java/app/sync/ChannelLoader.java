/*
 * Turns a provider's live-stream response into catalog rows and reports progress as it goes, with
 * kind choosing the job. Kind 0 takes a response body and drops the thread to background priority.
 * It then runs StreamTask kind 0 inside a transaction on the writer's database, restores the
 * priority and returns the stream count. StreamTask calls a ChannelLoader of kind 1 once for each
 * parsed stream; that instance adds the stream to the writer and sends a status through the client
 * every 1000 streams. Both kinds share the same writer, client and lastReported reference.
 */
package app.sync;

import kotlin.jvm.internal.Ref;

import android.os.Process;

import app.catalog.CatalogWriter;
import app.xtream.LiveStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okio.BufferedSource;

import java.util.Arrays;

public final class ChannelLoader implements Function1 {
    public final int kind;
    public final CatalogWriter $progress;
    public final Client $reporter;
    /**
     * $store holds the stream count at the last report. It is shared by reference, so every loader
     * built from it throttles against the same value.
     */
    public final Ref.LongRef $store;

    public ChannelLoader(CatalogWriter catalogWriter, Ref.LongRef lastReported, Client client, int kind) {
        this.kind = kind;
        this.$progress = catalogWriter;
        this.$store = lastReported;
        this.$reporter = client;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                CatalogWriter catalogWriter = this.$progress;
                Ref.LongRef lastReported = this.$store;
                Client client = this.$reporter;
                BufferedSource bodySource = (BufferedSource) obj;
                // Parse at background priority and restore the caller's priority afterwards.
                int myTid = Process.myTid();
                // If reading the priority throws, priority stays 0, and the finally block then
                // sets 0 rather than the thread's earlier value.
                int priority = 0;
                try {
                    priority = Process.getThreadPriority(myTid);
                } catch (Exception ignored) {
                }
                try {
                    Process.setThreadPriority(10);
                } catch (Exception ignored) {
                }
                int count;
                try {
                    StreamTask streamTask = new StreamTask(bodySource, catalogWriter, lastReported, client, 0);
                    // The count comes back from runInTransaction as an Object and is read as a
                    // Number, so StreamTask kind 0 must return an Integer. The finally block
                    // restores the priority even when parsing throws.
                    count = ((Number) catalogWriter.db.runInTransaction(streamTask)).intValue();
                } finally {
                    try {
                        Process.setThreadPriority(priority);
                    } catch (Exception ignored) {
                    }
                }
                return count;
            }
            default: {
                LiveStream liveStream = (LiveStream) obj;
                CatalogWriter catalogWriter = this.$progress;
                catalogWriter.addStream(liveStream);
                int streamCount = catalogWriter.streamCount;
                long total = streamCount;
                Ref.LongRef lastReported = this.$store;
                // Progress is reported only once 1000 or more streams have been added since the
                // last report. With lastReported.element at 0, reports come at 1000, 2000 and so on, not
                // on every stream.
                if (total - lastReported.element >= 1000L) {
                    lastReported.element = total;
                    // The count uses the default locale's digit grouping, so 12000 shows as
                    // "12,000" in an English locale.
                    String formatted = String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(streamCount)}, 1));
                    this.$reporter.sendStatus("Loading channels", formatted);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
