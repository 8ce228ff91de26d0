package app.ui.overlay;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.ChannelOverlay;

/**
 * Runs after a channel's options (favourite, groups) changed from the overlay's channel list:
 * redraws that channel's row, so its favourite mark shows the new state.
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
        RecyclerView.Adapter adapter = overlay.groupList.getAdapter();
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
        return kotlin.Unit.INSTANCE;
    }
}
