/*
 * Coroutine body that fetches catalog results for one content type. Kind 0 asks
 * CatalogApi.queryResults for movies and any other kind asks for series, and both pass the same
 * repo, items and categoryId. create copies those fields into a fresh instance bound to a new
 * continuation, and invoke starts that copy with Unit. invokeSuspend makes the single call and
 * returns its result directly, with no suspension point of its own.
 */
package app.guide;

import java.util.ArrayList;

import app.vod.VodKind;

public final class ContentTypeContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int kind;

    public final CatalogApi repo;

    public final ArrayList items;

    public final String categoryId;

    public ContentTypeContinuation(CatalogApi searchScreen, ArrayList arrayList, String str, kotlin.coroutines.Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.repo = searchScreen;
        this.items = arrayList;
        this.categoryId = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // The copy keeps kind 0 as 0 and turns any other kind into 1, which still selects series.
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
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) completion;
        switch (kind) {
            case 0:
                // Both branches do the same thing: build a bound copy and run it with Unit as the
                // first resume value.
                return ((ContentTypeContinuation) create(coroutineScope, continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((ContentTypeContinuation) create(coroutineScope, continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object value) {
        Object vodResultsQueryResults;
        Object results;
        switch (this.kind) {
            case 0:
                // Rethrows if the coroutine was resumed with a failed Result; the Unit passed by
                // invoke goes straight through.
                kotlin.ResultKt.throwOnFailure(value);
                vodResultsQueryResults = CatalogApi.queryResults(this.repo, this.items, VodKind.MOVIE, this.categoryId);
                results = vodResultsQueryResults;
                return results;
            default:
                kotlin.ResultKt.throwOnFailure(value);
                vodResultsQueryResults = CatalogApi.queryResults(this.repo, this.items, VodKind.SERIES, this.categoryId);
                results = vodResultsQueryResults;
                return results;
        }
    }
}
