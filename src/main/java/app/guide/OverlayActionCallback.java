package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;

import java.util.Set;

/**
 * kind picks the action. 0 opens the channel, 1 refreshes the "fav" settings label, 2 toggles
 * favourite, and any other value hides the channel.
 */
public final class OverlayActionCallback implements q3.a_2 {

    public final int kind;

    public final MainActivity activity;

    public final ChannelRecord item;

    public OverlayActionCallback(MainActivity activity, ChannelRecord item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object b() {
        int kind = this.kind;
        e3.g_2 unit = e3.g_2.a;
        ChannelRecord channelRecord = (ChannelRecord) this.item;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                MainActivity.openChannel$default(mainActivity, channelRecord, true, null, 12);
                return unit;
            case 1:
                boolean contains = ((Set) mainActivity.favourites).contains(channelRecord.favoriteKey());
                OverlayView overlayView = mainActivity.overlay;
                if (overlayView == null) {
                    r3.h.i("overlay");
                    throw null;
                }
                // The label reflects favourite state at call time: "Favourite" if already
                // favourited, otherwise an invitation to add.
                overlayView.replaceSettings("fav", contains ? "Favourite" : "Add to favourites", "");
                return unit;
            case 2:
                Set set = MainActivity.pendingKeys;
                mainActivity.toggleFavourite(channelRecord);
                return unit;
            default:
                Set set2 = MainActivity.pendingKeys;
                mainActivity.hideChannel(channelRecord);
                return unit;
        }
    }
}
