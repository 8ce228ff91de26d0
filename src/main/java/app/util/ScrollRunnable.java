package app.util;

import app.guide.FocusHelper;
import app.guide.GuidePanel;
import app.guide.SettingsScreen;

/**
 * Moves focus to a list row once the list has settled: kind 2 the guide's group drawer, any other
 * kind the option list of the settings screen.
 */
public final class ScrollRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final Object owner;

    public ScrollRunnable(int position, int kind, Object owner) {
        this.position = position;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            GuidePanel.focusRow((GuidePanel) owner, position, 5);
        } else {
            FocusHelper.focusPosition(((SettingsScreen) owner).optionList, position);
        }
    }
}
