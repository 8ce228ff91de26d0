package app.stream;

/**
 * Which screen a column of card rows belongs to, so a key at the column's edge reaches that
 * screen: kind 25 is a HomeScreen, any other kind a CatalogApi (the search page).
 */
public final class ConnectionSpec {
    public final int kind;
    public final Object screen;

    public ConnectionSpec(int kind, Object screen) {
        this.kind = kind;
        this.screen = screen;
    }
}
