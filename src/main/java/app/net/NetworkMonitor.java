package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Follows the default network. NetworkCallbackListener posts each callback to {@link #handler} as a
 * NetworkChangeTask, which updates {@link #currentNetwork} and {@link #generation} and calls
 * {@link #notifyChanged}; the result is published on {@link #stateFlow}.
 */
public final class NetworkMonitor {

    public final ConnectivityManager connectivityManager;

    /** Runs the network callbacks in arrival order, off the main thread. */
    public final Handler handler;

    private final HandlerThread thread;

    /** Registered by App with registerDefaultNetworkCallback. */
    public final NetworkCallbackListener callback;

    /** The default network, or null when there is none. Touched on the handler thread only. */
    public Network currentNetwork;

    /** Counts network switches. */
    public int generation;

    public final MutableStateFlow<NetworkState> stateFlow;

    public NetworkMonitor(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.thread = new HandlerThread("network-monitor");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.callback = new NetworkCallbackListener(this);
        Network active = null;
        try {
            active = connectivityManager.getActiveNetwork();
        } catch (RuntimeException e) {
            Log.w("NetworkMonitor", "getActiveNetwork failed", e);
        }
        this.currentNetwork = active;
        this.stateFlow = StateFlowKt.MutableStateFlow(stateOf(active, active != null));
    }

    /** Publishes the state of {@code network}; {@code connected} false means there is none. */
    public void notifyChanged(Network network, boolean connected) {
        NetworkState state = stateOf(network, connected);
        Log.i("NetworkMonitor", "network " + network + ": " + state);
        stateFlow.setValue(state);
    }

    private NetworkState stateOf(Network network, boolean connected) {
        NetworkCapabilities caps = null;
        boolean vpnElsewhere = false;
        try {
            if (network != null) {
                caps = connectivityManager.getNetworkCapabilities(network);
            }
            for (Network other : connectivityManager.getAllNetworks()) {
                NetworkCapabilities otherCaps = connectivityManager.getNetworkCapabilities(other);
                if (!other.equals(network) && otherCaps != null
                        && otherCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    vpnElsewhere = true;
                }
            }
        } catch (RuntimeException e) {
            Log.w("NetworkMonitor", "capabilities unavailable", e);
        }
        boolean up = connected && network != null
                && (caps == null || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        boolean throughVpn = up && caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        boolean validated = up && (caps == null || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        return new NetworkState(up, throughVpn, up && !throughVpn && vpnElsewhere, validated, generation);
    }

    /** Unregisters the callback and ends the handler thread. */
    public void stop() {
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (RuntimeException e) {
            Log.w("NetworkMonitor", "unregisterNetworkCallback failed", e);
        }
        thread.quitSafely();
    }
}
