package app.ui.overlay;

import android.view.View;

import app.catalog.ChannelRecord;
import app.guide.ChannelOverlay;
import app.guide.FocusHelper;

/**
 * Runs after a choice in a channel's options (favourite, hide) held from the overlay's channel list:
 * shows the list again with the new state (the favourite mark, or the channel gone).
 */
public final class TuneCallback implements kotlin.jvm.functions.Function0 {
    public final ChannelOverlay overlay;
    public final int position;

    public TuneCallback(ChannelOverlay overlay, int position) {
        this.overlay = overlay;
        this.position = position;
    }

    @Override
    public Object invoke() {
        // The panel has closed (showFavoriteOptions); the list comes back without the channels now hidden, its rows
        // redrawn (the favourite mark), the focus on the row.
        java.util.List kept = new java.util.ArrayList();
        // In the Favourites entry (-2, ActivityJob.loadChannelMenu) a channel taken out of the favourites goes too.
        boolean favouritesOnly = overlay.activity.currentGroupId == -2L;
        for (Object channel : overlay.channels) if (!overlay.activity.isHidden((ChannelRecord) channel)
                && (!favouritesOnly || overlay.activity.favourites.contains(((ChannelRecord) channel).favoriteKey()))) kept.add(channel);
        overlay.channels = kept;
        overlay.channelAdapter.setItems(kept);
        overlay.groupPanel.setVisibility(View.VISIBLE);
        FocusHelper.centerItem(overlay.groupList, Math.min(position, kept.size() - 1));
        return kotlin.Unit.INSTANCE;
    }
}
