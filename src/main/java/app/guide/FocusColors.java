package app.guide;

import android.content.res.ColorStateList;

/** Colour state list: white when focused, the accent colour otherwise. */
public abstract class FocusColors {
    public static final ColorStateList selectorColors;

    static {
        // The focused set must come first, because the empty set matches every state. -1 is opaque
        // white.
        selectorColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused}, new int[0]}, new int[]{-1, Palette.ACCENT_BLUE});
    }
}
