/*
 * Second continuation with the same shape, also used to resume MainActivityAction.runSync.
 */
package app.guide;

public final class SuspendStateB extends app.coro.ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivityAction owner;

    public SuspendStateB(MainActivityAction owner, app.coro.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters runSync with this continuation in the same
        // way as SuspendState.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runSync(0, this);
    }
}
