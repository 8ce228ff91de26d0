package app.guide;

import android.graphics.Color;

/**
 * Colors shared by the UI.
 */
public abstract class Palette {
    public static final int SCRIM_BLACK = Color.parseColor("#070B12");
    /**
     * The first byte of an eight-digit code is alpha: B3 is 179 of 255, about 70%. Six-digit codes
     * are fully opaque.
     */
    public static final int PANEL_BACKGROUND = Color.parseColor("#B3101826"); // 70%
    public static final int HAIRLINE;
    public static final int BORDER;
    public static final int ACCENT_BLUE;
    public static final int ACCENT_VIOLET;
    public static final int ACCENT_DEEP_BLUE;
    public static final int ACCENT_BLUE_GLOW;
    public static final int HOVER_FILL;
    public static final int TEXT_PRIMARY;
    public static final int TEXT_SECONDARY;
    public static final int TEXT_MUTED;
    public static final int ERROR_RED;
    public static final int SUCCESS_GREEN;
    public static final int WARNING_AMBER;
    public static final int OVERLAY_SCRIM;
    public static final int PRESSED_FILL;
    /** A faint white fill (about 10%) behind buttons at rest. */
    public static final int SUBTLE_FILL = Color.parseColor("#1AFFFFFF");

    static {
        Color.parseColor("#121A28");
        // 1A is 26 of 255, about 10% white.
        HAIRLINE = Color.parseColor("#1AFFFFFF");
        BORDER = Color.parseColor("#26FFFFFF");
        ACCENT_BLUE = Color.parseColor("#4DA3FF");
        ACCENT_VIOLET = Color.parseColor("#8A6CFF");
        ACCENT_DEEP_BLUE = Color.parseColor("#3D7BEA");
        // The same blue as ACCENT_BLUE at an alpha of 2B, which is 43 of 255, about 17%.
        ACCENT_BLUE_GLOW = Color.parseColor("#2B4DA3FF");
        HOVER_FILL = Color.parseColor("#0DFFFFFF");
        TEXT_PRIMARY = Color.parseColor("#F2F5FA");
        TEXT_SECONDARY = Color.parseColor("#A9B4C4");
        TEXT_MUTED = Color.parseColor("#6E7A8C");
        ERROR_RED = Color.parseColor("#FF6B6B");
        SUCCESS_GREEN = Color.parseColor("#4CD593");
        WARNING_AMBER = Color.parseColor("#F5B94A");
        // D9 is 217 of 255, about 85%. The color matches SCRIM_BLACK.
        OVERLAY_SCRIM = Color.parseColor("#D9070B12"); // 85%
        PRESSED_FILL = Color.parseColor("#14FFFFFF");
    }

    /** The colour of a success message (SUCCESS_GREEN). */
    public static final int success = SUCCESS_GREEN;
    /** The colour of a chosen value in the settings rows (ACCENT_BLUE). */
    public static final int accent = ACCENT_BLUE;
    /** The colours of a toggle that is on and off. */
    public static final int enabled = SUCCESS_GREEN;
    public static final int disabled = TEXT_MUTED;
}
