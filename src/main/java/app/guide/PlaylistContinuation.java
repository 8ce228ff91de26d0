/*
 * Continuation for a suspended PremiumPanel.unlock call. On resume it records the result, marks
 * stateBits and calls unlock again with itself.
 */
package app.guide;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlaylistContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final PremiumPanel owner;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as being resumed, following Kotlin's state-machine
        // convention.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.unlock(this);
    }

    public PlaylistContinuation(PremiumPanel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }


}
