/*
 * Same pass-through as IdentityFlow, but built on ContinuationImpl with an explicit
 * CoroutineContext: the resume value goes through ListAccess.throwOnFailure and is returned as is.
 */
package app.zaltano;

import app.coro.ContinuationImpl;
import app.coro.context.Continuation;
import app.coro.context.CoroutineContext;
import app.result.ListAccess;

public final class ScheduledIdentityFlow extends ContinuationImpl {
    public ScheduledIdentityFlow(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ListAccess.throwOnFailure(obj);
        return obj;
    }
}
