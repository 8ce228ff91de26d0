package app.guide;

import java.util.ArrayList;

import app.vod.VodKind;

/**
 * kind picks the catalogue queried: 0 searches movies, and any other value searches series, both
 * filtered by categoryId over items.
 */
public final class ContentTypeContinuation extends k3.i_2 implements q3.p_2 {
    public final int kind;

    public final SearchScreen repo;

    public final ArrayList items;

    public final String categoryId;

    public ContentTypeContinuation(SearchScreen searchScreen, ArrayList arrayList, String str, i3.c_2 continuation, int kind) {
        super(continuation);
        this.kind = kind;
        this.repo = searchScreen;
        this.items = arrayList;
        this.categoryId = str;
    }

    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object value) {
        // Builds a fresh instance bound to the new completion, sharing repo, items and categoryId.
        // Any kind other than 0 is normalised to 1.
        switch (this.kind) {
            case 0:
                String str = this.categoryId;
                return new ContentTypeContinuation(this.repo, this.items, str, continuation, 0);
            default:
                String str2 = this.categoryId;
                return new ContentTypeContinuation(this.repo, this.items, str2, continuation, 1);
        }
    }

    @Override
    public final Object g(Object scope, Object completion) {
        int kind = this.kind;
        x3.u_2 coroutineScope = (x3.u_2) scope;
        i3.c_2 continuation = (i3.c_2) completion;
        switch (kind) {
            case 0:
                // Each start creates a new instance and runs its body at once.
                return ((ContentTypeContinuation) a(continuation, coroutineScope)).j(e3.g_2.a);
            default:
                return ((ContentTypeContinuation) a(continuation, coroutineScope)).j(e3.g_2.a);
        }
    }

    @Override
    public final Object j(Object value) {
        Object vodResultsQueryResults;
        Object results;
        switch (this.kind) {
            case 0:
                p.h.W(value);
                vodResultsQueryResults = SearchScreen.queryResults(this.repo, this.items, VodKind.MOVIE, this.categoryId);
                results = vodResultsQueryResults;
                return results;
            default:
                p.h.W(value);
                vodResultsQueryResults = SearchScreen.queryResults(this.repo, this.items, VodKind.SERIES, this.categoryId);
                results = vodResultsQueryResults;
                return results;
        }
    }
}
