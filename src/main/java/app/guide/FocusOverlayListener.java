/*
 * Listens to focus changes across the window to switch the detail panel between compact and full
 * layout. While the panel root is shown and the new focus is inside it, compact is set to whether
 * DetailPanel.isDescendantOf places that view within episodeGrid. Focus elsewhere, a null target
 * or a hidden panel leaves the mode alone.
 */
package app.guide;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class FocusOverlayListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final DetailPanel overlay;

    public FocusOverlayListener(DetailPanel detailPanel) {
        this.overlay = detailPanel;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        DetailPanel detailPanel = this.overlay;
        FrameLayout frameLayout = detailPanel.root;
        if (frameLayout.isShown() && newFocus != null && DetailPanel.isDescendantOf(newFocus, frameLayout)) {
            detailPanel.setCompact(DetailPanel.isDescendantOf(newFocus, detailPanel.episodeGrid));
        }
    }
}
