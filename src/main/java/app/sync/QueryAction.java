package app.sync;

import app.guide.CatalogApi;

/**
 * A recent-search chip of the search page: picking it puts its query back in the search box,
 * which runs the search again. kind says which chip it is (11: a recent query).
 */
public final class QueryAction implements kotlin.jvm.functions.Function0 {
    public final CatalogApi screen;
    public final String query;
    public final int kind;

    public QueryAction(CatalogApi screen, String query, int kind) {
        this.screen = screen;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        screen.setQuery(query, false);
        return kotlin.Unit.INSTANCE;
    }
}
