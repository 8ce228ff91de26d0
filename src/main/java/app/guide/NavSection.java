/*
 * Defines the fixed set of navigation entries, each pairing a display label with an icon and a
 * route; declaration order sets ordinal() and values() order, with SEARCH first and SETTINGS last.
 */
package app.guide;

public enum NavSection {
    SEARCH("Search", IconType.SEARCH, NavRoute.SEARCH),
    HOME("Home", IconType.HOME, NavRoute.HOME),
    LIVE("Live TV", IconType.LIVE, NavRoute.LIVE),
    MOVIES("Movies", IconType.MOVIES, NavRoute.MOVIES),
    SERIES("Series", IconType.SERIES, NavRoute.SERIES),
    MYLIST("My List", IconType.STAR, NavRoute.MYLIST),
    SETTINGS("Settings", IconType.SETTINGS, NavRoute.SETTINGS);

    public final String label;
    public final IconType icon;
    public final NavRoute route;

    NavSection(String label, IconType icon, NavRoute route) {
        this.label = label;
        this.icon = icon;
        this.route = route;
    }
}
