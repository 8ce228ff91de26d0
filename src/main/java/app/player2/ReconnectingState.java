/*
 * State holding a non-null ChannelRecord and a non-null note. Equality requires both fields to
 * match, and toString prints both.
 */
package app.player2;

import app.catalog.ChannelRecord;
import kotlin.jvm.internal.Intrinsics;

public final class ReconnectingState extends PlayerState {

    public final ChannelRecord channel;

    public final String note;

    public ReconnectingState(ChannelRecord channel, String note) {
        super();
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(note, "note");
        this.channel = channel;
        this.note = note;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReconnectingState)) {
            return false;
        }
        ReconnectingState other = (ReconnectingState) obj;
        if (!Intrinsics.areEqual(this.channel, other.channel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, other.note)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The hash is 31 times the channel hash plus the note hash; for example, a channel hash of
        // 2 and a note hash of 5 give 67.
        int hash = this.channel.hashCode() * 31;
        return this.note.hashCode() + hash;
    }

    public String toString() {
        return "Reconnecting(channel=" + this.channel + ", note=" + this.note + ")";
    }
}
