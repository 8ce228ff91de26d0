package app.guide;

/**
 * Where each rail entry leads, with the accent colour the rail shows it in while it is the
 * current page.
 */
public enum NavRoute {
    SEARCH(Palette.ACCENT_BLUE),
    HOME(Palette.ACCENT_BLUE),
    LIVE(Palette.ACCENT_BLUE),
    MOVIES(Palette.ACCENT_VIOLET),
    SERIES(Palette.ACCENT_VIOLET),
    MYLIST(Palette.WARNING_AMBER),
    SETTINGS(Palette.TEXT_PRIMARY);

    public final int accent;

    NavRoute(int accent) {
        this.accent = accent;
    }
}
