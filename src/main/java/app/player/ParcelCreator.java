/*
 * Rebuilds a FullSpanItem from a parcel by reading its position, gap direction, unwanted-gap flag
 * and per-span gaps in that fixed order.
 */
package app.player;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads the parcels that the player's Parcelable classes write; the kind names the class (1: FullSpanItem). */
public final class ParcelCreator implements Parcelable.Creator<FullSpanItem> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public FullSpanItem createFromParcel(Parcel parcel) {
        FullSpanItem item = new FullSpanItem();
        item.position = parcel.readInt();
        item.gapDir = parcel.readInt();
        // The flag travels as an int; only 1 reads as true.
        item.hasUnwantedGapAfter = parcel.readInt() == 1;
        int count = parcel.readInt();
        // A count of zero or less leaves gapPerSpan unset and reads no array.
        if (count > 0) {
            item.gapPerSpan = new int[count];
            parcel.readIntArray(item.gapPerSpan);
        }
        return item;
    }

    @Override
    public FullSpanItem[] newArray(int size) {
        return new FullSpanItem[size];
    }
}
