/*
 * Turns each ConnectivityManager callback into a NetworkChangeTask and posts it to the monitor's
 * handler, so the monitor's network state is changed on that handler's thread rather than the
 * callback's thread. Apart from the null checks, no work happens on the callback thread. The kind
 * code passed here selects the branch the task runs.
 */
package app.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

// Forwards connectivity callbacks to the monitor's handler thread.
public final class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {

    public final NetworkMonitor monitor;

    public NetworkCallbackListener(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        NetworkMonitor networkMonitor = this.monitor;
        ((Handler) networkMonitor.handler).post(new NetworkChangeTask(network, networkMonitor, 1));
    }

    @Override
    public void onLost(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        NetworkMonitor networkMonitor = this.monitor;
        ((Handler) networkMonitor.handler).post(new NetworkChangeTask(network, networkMonitor, 2));
    }

    /**
     * The capabilities object is not passed on. The task learns only that this network changed,
     * and acts only if the network is the current one.
     */
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(caps, "caps");
        NetworkMonitor networkMonitor = this.monitor;
        ((Handler) networkMonitor.handler).post(new NetworkChangeTask(network, networkMonitor, 0));
    }
}
