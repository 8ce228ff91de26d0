package app.guide;

/**
 * Declaration order is the order of values(). Each entry ties a visible label to its icon and
 * route.
 */
public enum NavSection {
    SEARCH("Search", NavIcon.SEARCH, NavRoute.SEARCH),
    HOME("Home", NavIcon.HOME, NavRoute.HOME),
    LIVE("Live TV", NavIcon.LIVE, NavRoute.LIVE),
    MOVIES("Movies", NavIcon.MOVIES, NavRoute.MOVIES),
    SERIES("Series", NavIcon.SERIES, NavRoute.SERIES),
    MYLIST("My List", NavIcon.STAR, NavRoute.MYLIST),
    SETTINGS("Settings", NavIcon.SETTINGS, NavRoute.SETTINGS);

    public final String label;
    public final NavIcon icon;
    public final NavRoute route;

    NavSection(String label, NavIcon icon, NavRoute route) {
        this.label = label;
        this.icon = icon;
        this.route = route;
    }
}
