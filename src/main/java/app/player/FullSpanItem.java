/*
 * Holds the gap state for one position (position, gap direction, an unwanted-gap flag and per-span
 * gaps) and writes it to a Parcel as ints in that fixed order. CREATOR supplies the
 * Parcelable.Creator the platform requires.
 */
package app.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {
    public static final Parcelable.Creator<FullSpanItem> CREATOR = new ParcelCreator(1);
    public boolean hasUnwantedGapAfter;
    public int gapDir;
    public int position;
    public int[] gapPerSpan;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "FullSpanItem{mPosition=" + this.position + ", mGapDir=" + this.gapDir + ", mHasUnwantedGapAfter=" + this.hasUnwantedGapAfter + ", mGapPerSpan=" + Arrays.toString(this.gapPerSpan) + '}';
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.position);
        parcel.writeInt(this.gapDir);
        // The boolean goes into the Parcel as the int 1 or 0.
        parcel.writeInt(this.hasUnwantedGapAfter ? 1 : 0);
        int[] gaps = this.gapPerSpan;
        // A null or empty gapPerSpan is written as a single length of 0 with no array after it, so
        // both cases look the same in the Parcel.
        if (gaps == null || gaps.length <= 0) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(gaps.length);
        parcel.writeIntArray(this.gapPerSpan);
    }
}
