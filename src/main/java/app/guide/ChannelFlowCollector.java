/*
 * Coroutine lambda that runs HeroBrowseView.buildRows for a stored owner and item list. invoke
 * receives a scope and a continuation, makes a fresh copy bound to that continuation through
 * create, and starts the copy with Unit. invokeSuspend returns the built rows directly. Kind 0 and
 * any other kind take identical paths, and create passes the same kind on to the copy.
 */
package app.guide;

import java.util.ArrayList;

/**
 * Coroutine body that builds the hero rows for the given items.
 */
public final class ChannelFlowCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Picks the switch branch in all three methods; the branches are the same, so the value only
     * has to survive into copies.
     */
    public final int kind;
    public final HeroBrowseView owner;
    public final ArrayList items;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Each call goes through create, so every run gets its own instance tied to the
                // caller's continuation instead of reusing this one.
                return ((ChannelFlowCollector) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((ChannelFlowCollector) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure result, so buildRows never
                // runs after an error.
                kotlin.ResultKt.throwOnFailure(obj);
                return HeroBrowseView.buildRows(this.owner, this.items);
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                return HeroBrowseView.buildRows(this.owner, this.items);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = this.items;
                // The copy gets the same items list object, not a copy of it, so later changes to
                // the list are visible to it.
                return new ChannelFlowCollector(this.owner, arrayList, continuation, 0);
            default:
                ArrayList arrayList2 = this.items;
                return new ChannelFlowCollector(this.owner, arrayList2, continuation, 1);
        }
    }

    public ChannelFlowCollector(HeroBrowseView heroBrowseView, ArrayList arrayList, kotlin.coroutines.Continuation continuation, int i) {
        // Arity 2 matches Function2's two arguments, the scope and the continuation.
        super(2, continuation);
        this.kind = i;
        this.owner = heroBrowseView;
        this.items = arrayList;
    }
}
