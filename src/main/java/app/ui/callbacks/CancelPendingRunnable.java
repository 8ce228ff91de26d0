/*
 * Removes the stored runnable from the stored Handler's queue when this coroutine disposable
 * handle is disposed, so a posted callback that has not yet run is dropped.
 */
package app.ui.callbacks;

import android.os.Handler;
import kotlinx.coroutines.DisposableHandle;

// Drops the pending callback from the host's handler when disposed.
public final class CancelPendingRunnable implements DisposableHandle {
    public final Handler host;
    public final Runnable callback;

    public CancelPendingRunnable(Handler host, Runnable callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        Runnable callback = this.callback;
        host.removeCallbacks(callback);
    }
}
