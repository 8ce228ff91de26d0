package app.ui.callbacks;

import x3.i0_2;
import x3.o1_2;

// Drops the pending callback from the host's handler when disposed.
public final class CancelPendingRunnable implements i0_2 {
    public final HandlerHost host;
    public final o1_2 callback;

    public CancelPendingRunnable(HandlerHost host, o1_2 callback) {
        this.host = host;
        this.callback = callback;
    }

    /**
     * Removing a callback that already ran or was never posted leaves the handler unchanged.
     */
    @Override
    public final void b() {
        o1_2 callback = this.callback;
        host.handler.removeCallbacks(callback);
    }
}
