/*
 * Player state holding the live channel being played, which must not be null. Equality, hash code
 * and text all follow the channel alone, so two Playing values for equal channels are
 * interchangeable as state.
 */
package app.player2;

import app.catalog.ChannelRecord;

// Playing a live channel.
public final class Playing extends PlayerState {
    public final ChannelRecord channel;

    public Playing(ChannelRecord channel) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    @Override
    public final boolean equals(Object other) {
            if (this == other) {
                    return true;
                }
            if (!(other instanceof Playing)) {
                    return false;
                }
            Playing that = (Playing) other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.channel, that.channel)) {
                    return false;
                }
            return true;
        }

    @Override
    public final int hashCode() {
            // Needs no null check: the constructor rejects a null channel.
            return this.channel.hashCode();
        }

    @Override
    public final String toString() {
            return "Playing(channel=" + this.channel + ")";
        }
}
