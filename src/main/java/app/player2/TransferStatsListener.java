package app.player2;

import f3.CollectionsKt;
import java.util.List;
import java.util.Map;
import r3.Intrinsics;
import v3.StringsKt;

/**
 * kind 0 expects target to be a LivePlayer and any other kind expects a VodPlayer. The casts in
 * each callback rely on this pairing.
 */
public final class TransferStatsListener implements app.player2.TransferListener {
    public final int kind;
    public final Object target;

    public TransferStatsListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onBytesTransferred(t.DataSource source, t.DataSpec dataSpec, boolean isNetwork, int n) {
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
    public final void onTransferEnd(t.DataSource source, t.DataSpec dataSpec, boolean isNetwork) {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
        }
    }

    @Override
    public final void onTransferInitializing(t.DataSource source, t.DataSpec dataSpec) {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
        }
    }

    @Override
    public final void onTransferStart(t.DataSource source, t.DataSpec dataSpec, boolean isNetwork) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                return;
            default:
                Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
                VodPlayer player = (VodPlayer) this.target;
                // Counts every transfer start, including sources that are not HTTP.
                player.dropCount.incrementAndGet();
                t.DataSource upstream = source;
                Long l = null;
                // Only HTTP sources expose response headers. For any other source,
                // throughputTracker is left unchanged.
                t.HttpDataSource httpSource = (t.HttpDataSource) (!(upstream instanceof t.HttpDataSource) ? null : upstream);
                if (httpSource != null) {
                    Map<String, List<String>> headers = httpSource.getResponseHeaders();
                    if (headers != null) {
                        // Take the size from Content-Range, else from Content-Length when reading from the start.
                        String str = (String) findHeader(headers, "Content-Range");
                        if (str != null) {
                            String str2 = v3.j_2.A0(v3.j_2.t0(str)).toString();
                            if (str2 != null) {
                                l = StringsKt.toLongOrNull(str2);
                            }
                        }
                        if (l == null) {
                            String str3 = (String) findHeader(headers, "Content-Length");
                            if (str3 != null) {
                                Long longOrNull = StringsKt.toLongOrNull(str3);
                                // Content-Length is used only for a read from offset 0, because a
                                // read from a later offset counts only the remaining bytes.
                                if (longOrNull != null && dataSpec.position == 0) {
                                    l = longOrNull;
                                }
                            }
                        }
                        // A missing, unparsable, zero or negative size leaves the previous
                        // throughputTracker value in place.
                        if (!(l == null || l.longValue() <= 0)) {
                            player.throughputTracker.value = l.longValue();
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
     * Returns the value for the first key that matches under StringsKt.V, in map iteration order.
     * Returns null when no key matches or the matching value list is null.
     */
    public static final String findHeader(Map map, String str) {
        Map.Entry entry = null;
        for (Object item : map.entrySet()) {
            Map.Entry candidate = (Map.Entry) item;
            if (StringsKt.V((String) candidate.getKey(), str)) {
                entry = candidate;
                break;
            }
        }
        if (entry == null) {
            return null;
        }
        List list = (List) entry.getValue();
        if (list != null) {
            return (String) CollectionsKt.q0(list);
        }
        return null;
    }
}
