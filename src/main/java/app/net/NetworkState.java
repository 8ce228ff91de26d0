package app.net;

/** What the monitor last saw of the default network. */
public final class NetworkState {

    /** A network with internet capability is up. */
    public final boolean connected;

    /** This app's traffic goes through a VPN. */
    public final boolean throughVpn;

    /** A VPN is running but this app's traffic does not go through it. */
    public final boolean onVpnButBypassed;

    /** The system has validated that the network reaches the internet. */
    public final boolean validated;

    /** NetworkMonitor.generation when this state was made; it changes when the network changes. */
    public final int generation;

    public NetworkState(boolean connected, boolean throughVpn, boolean onVpnButBypassed, boolean validated,
                        int generation) {
        this.connected = connected;
        this.throughVpn = throughVpn;
        this.onVpnButBypassed = onVpnButBypassed;
        this.validated = validated;
        this.generation = generation;
    }

    /** True when the network is up and the system found that it reaches the internet. */
    public boolean isReachable() {
        return connected && validated;
    }

    @Override
    public String toString() {
        return "NetworkState(connected=" + connected + ", throughVpn=" + throughVpn + ", onVpnButBypassed="
                + onVpnButBypassed + ", validated=" + validated + ", generation=" + generation + ")";
    }
}
