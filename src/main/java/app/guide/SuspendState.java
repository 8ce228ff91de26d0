/*
 * Continuation used to resume a suspended MainActivityAction.runSync call.
 */
package app.guide;

public final class SuspendState extends app.coro.ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivityAction owner;

    public SuspendState(MainActivityAction owner, app.coro.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering runSync with this continuation as its
        // argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runSync(0, this);
    }
}
