package app.guide;

import com.jaltavio.app.ui.MainActivity;

/**
 * Runs when a prompt opened from a screen is cancelled: the focus goes back to the view that was
 * selected on the current screen. kind says which prompt it was (8: renaming a group).
 */
public final class CancelHandler implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;
    public final int kind;

    public CancelHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 1) {
            // ChannelPager's page of programmes landed: the grid and its details show them.
            activity.guideScreen.preview.invalidate();
            activity.guideScreen.preview.notifyFocusChanged();
            return kotlin.Unit.INSTANCE;
        }
        activity.restoreFocus();
        return kotlin.Unit.INSTANCE;
    }
}
