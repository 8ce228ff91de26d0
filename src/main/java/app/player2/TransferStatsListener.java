/*
 * Media3 transfer listener that feeds byte and header statistics back to one of two players,
 * chosen by kind. With kind 0 the target is a LivePlayer whose byteCounter grows by each
 * transferred chunk. With any other kind the target is a VodPlayer: its seekCounter grows instead,
 * its dropCount counts each started transfer, and its playbackStats.bytes takes the total size
 * read from HTTP response headers. The initializing and end callbacks only check their arguments.
 */
package app.player2;

import kotlin.collections.CollectionsKt;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TransferStatsListener implements androidx.media3.datasource.TransferListener {
    public final int kind;
    public final Object target;

    /**
     * kind must match the target's class: 0 needs a LivePlayer and any other value a VodPlayer, or
     * the casts in the callbacks throw ClassCastException.
     */
    public TransferStatsListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onBytesTransferred(androidx.media3.datasource.DataSource source, androidx.media3.datasource.DataSpec dataSpec, boolean isNetwork, int n) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                ((LivePlayer) this.target).byteCounter.addAndGet((long) n);
                return;
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                ((VodPlayer) this.target).seekCounter.addAndGet((long) n);
                return;
        }
    }

    @Override
    public final void onTransferEnd(androidx.media3.datasource.DataSource source, androidx.media3.datasource.DataSpec dataSpec, boolean isNetwork) {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
        }
    }

    @Override
    public final void onTransferInitializing(androidx.media3.datasource.DataSource source, androidx.media3.datasource.DataSpec dataSpec, boolean isNetwork) {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
        }
    }

    @Override
    public final void onTransferStart(androidx.media3.datasource.DataSource source, androidx.media3.datasource.DataSpec dataSpec, boolean isNetwork) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                VodPlayer player = (VodPlayer) this.target;
                player.dropCount.incrementAndGet();
                androidx.media3.datasource.DataSource upstream = source;
                Long l = null;
                // Only HTTP sources expose response headers; any other source leaves the stats
                // unchanged.
                androidx.media3.datasource.HttpDataSource httpSource = (androidx.media3.datasource.HttpDataSource) (!(upstream instanceof androidx.media3.datasource.HttpDataSource) ? null : upstream);
                if (httpSource != null) {
                    Map<String, List<String>> headers = httpSource.getResponseHeaders();
                    if (headers != null) {
                        // Take the size from Content-Range, else from Content-Length when reading from the start.
                        String str = (String) findHeader(headers, "Content-Range");
                        if (str != null) {
                            // The size is the part after the last slash, so "bytes 0-999/5000"
                            // gives 5000; a value with no slash is taken whole, and an unknown
                            // total such as "*" does not parse, leaving l null.
                            String str2 = StringsKt.trim((CharSequence) StringsKt.substringAfterLast(str, '/', str)).toString();
                            if (str2 != null) {
                                l = StringsKt.toLongOrNull(str2);
                            }
                        }
                        if (l == null) {
                            String str3 = (String) findHeader(headers, "Content-Length");
                            if (str3 != null) {
                                Long longOrNull = StringsKt.toLongOrNull(str3);
                                // Content-Length counts only the bytes of this response, so it is
                                // the full size only when the read starts at 0; a ranged read from
                                // position 1000 is ignored.
                                if (longOrNull != null && dataSpec.position == 0) {
                                    l = longOrNull;
                                }
                            }
                        }
                        // A zero, negative or missing size keeps the previous playbackStats.bytes.
                        if (!(l == null || l.longValue() <= 0)) {
                            player.playbackStats.bytes = l.longValue();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Returns the first value of the first header whose name matches ignoring case, as HTTP header
     * names are case-insensitive; it returns null when no name matches or when the value list is
     * null or empty.
     */
    public static final String findHeader(Map map, String str) {
        Map.Entry entry = null;
        for (Object item : map.entrySet()) {
            Map.Entry candidate = (Map.Entry) item;
            if (StringsKt.equals((String) candidate.getKey(), str, true)) {
                entry = candidate;
                break;
            }
        }
        if (entry == null) {
            return null;
        }
        List list = (List) entry.getValue();
        if (list != null) {
            return (String) CollectionsKt.firstOrNull(list);
        }
        return null;
    }
}
