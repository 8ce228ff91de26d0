/*
 * Holds one shared ColorStateList: white (-1) when focused, ACCENT_BLUE otherwise, because the
 * empty state set that follows matches any state.
 */
package app.guide;

import android.content.res.ColorStateList;

public abstract class FocusColors2 {
    static {
        int[][] stateSets = {new int[]{android.R.attr.state_focused}, new int[0]};
        int scrimBlack = Palette.SCRIM_BLACK;
        focusTint = new ColorStateList(stateSets, new int[]{-1, Palette.ACCENT_BLUE});
    }

    public static final ColorStateList focusTint;
}
