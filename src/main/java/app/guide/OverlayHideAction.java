/*
 * Zero-argument action bound to a channel overlay. Id 0 hides the banner at once; any other id
 * queues a full rebind of the group list.
 */
package app.guide;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OverlayHideAction implements Function0 {
    public final int id;
    public final ChannelOverlay overlay;

    public OverlayHideAction(ChannelOverlay overlay, int id) {
        this.id = id;
        this.overlay = overlay;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                this.overlay.bannerPanel.setVisibility(8);
                break;
            default: {
                ChannelOverlay overlay = this.overlay;
                // Posting puts the rebind on the list's message queue instead of running it in
                // this call, and AdapterRefresher id 0 then notifies every row.
                overlay.groupList.post(new AdapterRefresher(overlay, 0));
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /** Runs the action (kind 1 redraws the channel list with the new now/next lines). */
    public final void refresh() {
        invoke();
    }
}
