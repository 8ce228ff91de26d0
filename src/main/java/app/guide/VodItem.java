/*
 * Guide card model that wraps a VOD entry together with its optional playback progress and an
 * inList flag. Title and image come from the entry. getSubtitle returns the entry's scopedKey,
 * which MediaItem.getKey reuses, so the card's key comes from the entry. equals, hashCode and
 * toString cover item, progress and inList, and leave out content.
 */
package app.guide;

import app.storage.PlaybackProgress;

import kotlin.jvm.internal.Intrinsics;

public final class VodItem extends MediaItem {
    public final app.vod.VodItem item;
    public final PlaybackProgress progress;
    public final boolean inList;
    /** The VOD entry (item) under the name the guide cards read. */
    public final app.vod.VodItem content;

    public VodItem(app.vod.VodItem vodItem, PlaybackProgress playbackProgress, boolean inList) {
        Intrinsics.checkNotNullParameter(vodItem, "item");
        this.item = vodItem;
        // progress may be null. equals compares it through Intrinsics.areEqual, and hashCode
        // counts a null progress as 0.
        this.progress = playbackProgress;
        this.inList = inList;
        this.content = vodItem;
    }

    @Override // app.guide.MediaItem
    public String getTitle() {
        return this.item.name;
    }

    @Override // app.guide.MediaItem
    public String getSubtitle() {
        return this.item.scopedKey();
    }

    @Override // app.guide.MediaItem
    public String getImageUrl() {
        return this.item.image;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This check is against app.guide.VodItem, so a bare app.vod.VodItem never equals this
        // card.
        if (!(obj instanceof VodItem)) {
            return false;
        }
        VodItem vodItem = (VodItem) obj;
        return Intrinsics.areEqual(this.item, vodItem.item) && Intrinsics.areEqual(this.progress, vodItem.progress) && this.inList == vodItem.inList;
    }

    public int hashCode() {
        int itemHash = this.item.hashCode() * 31;
        PlaybackProgress playbackProgress = this.progress;
        // The hash is ((itemHash*31 + progressHash)*31) + Boolean.hashCode(inList). For example,
        // an item hash of 1, no progress and inList true give (31+0)*31 + 1231 = 2192.
        return Boolean.hashCode(this.inList) + ((itemHash + (playbackProgress == null ? 0 : playbackProgress.hashCode())) * 31);
    }

    public String toString() {
        return "Vod(item=" + this.item + ", progress=" + this.progress + ", inList=" + this.inList + ")";
    }
}
