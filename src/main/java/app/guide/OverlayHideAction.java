package app.guide;

/**
 * Id 0 hides the banner at once. Other ids post a group-list refresh, which runs on a later pass
 * of the UI thread.
 */
public final class OverlayHideAction implements q3.Function0 {
    public final int id;
    public final OverlayView overlay;

    public OverlayHideAction(OverlayView overlay, int id) {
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
                OverlayView overlay = this.overlay;
                overlay.groupList.post(new AdapterRefresher(overlay, 0));
                break;
            }
        }
        return e3.Unit.INSTANCE;
    }
}
