/*
 * Runnable that does one of two jobs on a channel overlay: id 0 rebinds every row of the group
 * list, and any other id hides the banner panel.
 */
package app.guide;

public final class AdapterRefresher implements Runnable {
    public final int id;
    public final ChannelOverlay overlay;

    public AdapterRefresher(ChannelOverlay overlay, int id) {
        this.id = id;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                // A list with no adapter is skipped. notifyItemRangeChanged over the whole range
                // rebinds the visible rows in place without changing the list's structure.
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.overlay.groupList.getAdapter();
                if (adapter != null) {
                    int count = adapter.getItemCount();
                    adapter.notifyItemRangeChanged(0, count);
                }
                return;
            }
            default:
                // 8 is View.GONE, so the banner also gives up its space in the layout.
                this.overlay.bannerPanel.setVisibility(8);
                return;
        }
    }
}
