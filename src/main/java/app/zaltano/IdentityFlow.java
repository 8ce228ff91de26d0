/*
 * Coroutine step that passes its resume value through ListAccess.throwOnFailure and then returns
 * that same value unchanged as its result.
 */
package app.zaltano;

import app.coro.RestrictedSuspendImpl;
import app.coro.context.Continuation;
import app.result.ListAccess;

public final class IdentityFlow extends RestrictedSuspendImpl {
    public IdentityFlow(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ListAccess.throwOnFailure(obj);
        return obj;
    }
}
