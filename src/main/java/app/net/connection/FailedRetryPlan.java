/*
 * A RetryPlan that has already failed: both connect steps return the same stored Failure built
 * from the given throwable, isReady is false, and retry, cancel and handleSuccess throw
 * IllegalStateException.
 */
package app.net.connection;

public final class FailedRetryPlan implements RetryPlan {
    public final Failure failure;

    public FailedRetryPlan(Throwable e) {
        this.failure = new Failure(this, e, 2);
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final RetryPlan retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }

    @Override
    public final Failure connectTls() {
        return failure;
    }

    @Override
    public final RealConnection handleSuccess() {
        throw new IllegalStateException("unexpected call");
    }

    @Override
    public final Failure connectTcp() {
        return failure;
    }
}
