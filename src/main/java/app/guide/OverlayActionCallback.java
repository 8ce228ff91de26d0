/*
 * Zero-argument callback bound to one channel, where kind picks the overlay action. Kind 0 calls
 * MainActivity.playChannel, 1 refreshes the label of the favourite row, 2 calls toggleFavourite,
 * and any other value calls hideChannel. Each branch returns Unit.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OverlayActionCallback implements Function0 {

    public final int kind;

    public final MainActivity activity;

    public final ChannelRecord item;

    public OverlayActionCallback(MainActivity activity, ChannelRecord item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ChannelRecord channelRecord = (ChannelRecord) this.item;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                MainActivity.playChannel(mainActivity, channelRecord, true, null, 12);
                return unit;
            case 1:
                // The row reads Favourite when favourites already holds the channel's favoriteKey
                // and Add to favourites otherwise; the third argument is left empty.
                boolean contains = ((Set) mainActivity.favourites).contains(channelRecord.favoriteKey());
                ChannelOverlay overlayView = mainActivity.overlay;
                // overlay is a late-initialised property, so running kind 1 before it is set
                // throws instead of updating the row.
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                overlayView.setRow("fav", contains ? "Favourite" : "Add to favourites", "");
                return unit;
            case 2:
                Set set = MainActivity.sharedSet;
                mainActivity.toggleFavourite(channelRecord);
                return unit;
            default:
                Set set2 = MainActivity.sharedSet;
                mainActivity.hideChannel(channelRecord);
                return unit;
        }
    }
}
