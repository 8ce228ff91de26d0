/*
 * Browse item for a single programme on a given channel. The subtitle "p:" + favourite key + "|" +
 * start is unique per channel and start time, which makes it usable as the stable-id source in
 * TileAdapter.
 */
package app.guide;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import kotlin.jvm.internal.Intrinsics;

public final class ShowItem extends MediaItem {
    public final ChannelRecord channel;
    public final Programme programme;

    public ShowItem(ChannelRecord channel, Programme programme) {
        this.channel = channel;
        this.programme = programme;
    }

    @Override
    public final String getTitle() {
        return programme.title;
    }

    @Override
    public final String getSubtitle() {
        // For example, key K with start S gives "p:K|S". Two programmes on the same channel only
        // collide here if they start at the same time.
        return "p:" + channel.favoriteKey() + "|" + programme.start;
    }

    @Override
    public final String getImageUrl() {
        return channel.icon;
    }

    @Override
    public final String toString() {
        return "Show(channel=" + channel + ", programme=" + programme + ")";
    }

    @Override
    public final int hashCode() {
        // Channel hash times 31 plus the programme hash. Neither field is null-checked, so both
        // must be non-null.
        int result = channel.hashCode() * 31;
        return programme.hashCode() + result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ShowItem)) {
            return false;
        } else {
            ShowItem other = (ShowItem) o;
            if (!Intrinsics.areEqual(channel, other.channel)) {
                return false;
            } else {
                return Intrinsics.areEqual(programme, other.programme);
            }
        }
    }
}
