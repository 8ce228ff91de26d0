/*
 * Key listener for a sidebar tile: a key-down of D-pad right (keycode 22) calls the sidebar's
 * navigator and consumes the event, and any other key or action is left unhandled.
 */
package app.guide;

import android.view.KeyEvent;
import android.view.View;

public final class DpadRightListener implements View.OnKeyListener {
    public final SidebarView sidebar;

    public DpadRightListener(SidebarView sidebarView) {
        this.sidebar = sidebarView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() != 0 || keyCode != 22) {
            return false;
        }
        this.sidebar.navigator.invoke();
        return true;
    }
}
