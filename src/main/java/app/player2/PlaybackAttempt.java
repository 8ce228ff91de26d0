/*
 * Holds one playback try as an immutable value: a channel variant, the index of the server chosen
 * for it, and that server string. equals and hashCode use the variant, serverIndex and server.
 * link is the same object as variant, so leaving it out changes nothing.
 */
package app.player2;

import app.catalog.ChannelItem;
import kotlin.jvm.internal.Intrinsics;
import app.stream.Strings;

public final class PlaybackAttempt {
    public final ChannelItem variant;
    /** The variant, under the name the link menu reads it by. */
    public final ChannelItem link;
    public final int serverIndex;
    public final String server;

    public PlaybackAttempt(ChannelItem channelItem, int serverIndex, String server) {
        Intrinsics.checkNotNullParameter(channelItem, "variant");
        Intrinsics.checkNotNullParameter(server, "server");
        this.variant = channelItem;
        // Both fields always point to the same ChannelItem, so updating one without the other is
        // not possible.
        this.link = channelItem;
        this.serverIndex = serverIndex;
        this.server = server;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaybackAttempt)) {
            return false;
        }
        PlaybackAttempt playbackAttempt = (PlaybackAttempt) other;
        // serverIndex and server are both compared, so the same URL at another index counts as a
        // different attempt.
        return Intrinsics.areEqual(this.variant, playbackAttempt.variant) && this.serverIndex == playbackAttempt.serverIndex && Intrinsics.areEqual(this.server, playbackAttempt.server);
    }

    public final int hashCode() {
        // Combines the variant hash and serverIndex through Strings.hashStep with factor 31, then
        // adds the server's hash, matching the fields equals uses.
        return this.server.hashCode() + Strings.hashStep(this.serverIndex, this.variant.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Attempt(variant=");
        sb.append(this.variant);
        sb.append(", serverIndex=");
        sb.append(this.serverIndex);
        sb.append(", server=");
        return Strings.finish(sb, this.server, ")");
    }
}
