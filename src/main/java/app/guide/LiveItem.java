/*
 * Browse item for a live channel, paired with the programme that is on now, which may be null. The
 * subtitle is a "c:"-prefixed form of the channel's favourite key, which TileAdapter hashes to
 * produce stable row ids.
 */
package app.guide;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import app.stream.Strings;

public final class LiveItem extends MediaItem {
    public final ChannelRecord channel;
    public final Programme now;

    public LiveItem(ChannelRecord channel, Programme now) {
        this.channel = channel;
        this.now = now;
    }

    @Override
    public final String getTitle() {
        return channel.name;
    }

    @Override
    public final String getSubtitle() {
        return Strings.prefixed("c:", channel.favoriteKey());
    }

    @Override
    public final String getImageUrl() {
        return channel.icon;
    }

    @Override
    public final String toString() {
        return "Live(channel=" + channel + ", now=" + now + ")";
    }

    @Override
    public final int hashCode() {
        // Channel hash times 31 plus the programme hash, where a null programme counts as 0. For
        // example, a channel hash of 5 with now null gives 155.
        int result = channel.hashCode();
        Programme now = this.now;
        int nowHash = 0;
        if (now != null) {
            nowHash = now.hashCode();
        }

        return result * 31 + nowHash;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof LiveItem)) {
            return false;
        } else {
            LiveItem other = (LiveItem) o;
            // Two items are equal only when both the channel and the current programme match, and
            // two null programmes match each other.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(channel, other.channel)) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(now, other.now);
            }
        }
    }
}
