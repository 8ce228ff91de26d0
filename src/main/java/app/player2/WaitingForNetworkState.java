/*
 * State holding only a non-null ChannelRecord. Two instances are equal when their channels are
 * equal, and the hash is the channel's own hash. toString prints WaitingForNetwork(channel=...)
 * with the channel's string form inside.
 */
package app.player2;

import app.catalog.ChannelRecord;
import kotlin.jvm.internal.Intrinsics;

public final class WaitingForNetworkState extends PlayerState {

    public final ChannelRecord channel;

    public WaitingForNetworkState(ChannelRecord channel) {
        super();
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaitingForNetworkState)) {
            return false;
        }
        WaitingForNetworkState other = (WaitingForNetworkState) obj;
        if (!Intrinsics.areEqual(this.channel, other.channel)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.channel.hashCode();
    }

    public String toString() {
        return "WaitingForNetwork(channel=" + this.channel + ")";
    }
}
