package app.player2;

import app.catalog.ChannelRecord;

// The live player holds the channel paused (a paused preview); LivePlayer.resume() carries on.
public final class PausedState extends PlayerState {
    public final ChannelRecord channel;

    public PausedState(ChannelRecord channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PausedState && ((PausedState) other).channel.equals(this.channel);
    }

    @Override
    public int hashCode() {
        return this.channel.hashCode();
    }

    @Override
    public String toString() {
        return "Paused(channel=" + this.channel + ")";
    }
}
