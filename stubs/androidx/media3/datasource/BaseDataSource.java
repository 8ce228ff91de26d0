// Stand-in for Media3 (androidx.media3.datasource.BaseDataSource): tells the transfer listeners
// about a transfer's start, bytes and end.
package androidx.media3.datasource;

import java.util.ArrayList;

public abstract class BaseDataSource implements DataSource {
    private final boolean isNetwork;
    private final ArrayList<TransferListener> listeners = new ArrayList<>(1);
    private DataSpec dataSpec;

    protected BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        // A null listener is accepted here; Media3 throws for it.
        if (!listeners.contains(transferListener)) {
            listeners.add(transferListener);
        }
    }

    protected final void transferInitializing(DataSpec dataSpec) {
        for (TransferListener l : listeners) l.onTransferInitializing(this, dataSpec, isNetwork);
    }

    protected final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (TransferListener l : listeners) l.onTransferStart(this, dataSpec, isNetwork);
    }

    protected final void bytesTransferred(int bytesTransferred) {
        DataSpec spec = dataSpec;
        if (spec == null) return;
        for (TransferListener l : listeners) l.onBytesTransferred(this, spec, isNetwork, bytesTransferred);
    }

    protected final void transferEnded() {
        DataSpec spec = dataSpec;
        if (spec == null) return;
        for (TransferListener l : listeners) l.onTransferEnd(this, spec, isNetwork);
        dataSpec = null;
    }
}
