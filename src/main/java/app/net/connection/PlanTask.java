/*
 * Task that runs one RetryPlan's TCP connect step and posts the outcome to its queue.
 */
package app.net.connection;

import app.concurrent.Task;

public final class PlanTask extends Task {
    public final RetryPlan plan;
    public final TaskQueue pool;

    public PlanTask(String name, RetryPlan plan, TaskQueue queue) {
        super(name);
        this.plan = plan;
        this.pool = queue;
    }

    @Override
    public final long runOnce() {
        try {
            RetryPlan delegate = this.plan;

            Failure result;
            try {
                result = delegate.connectTcp();
            } catch (Throwable e) {
                // Any throwable from connectTcp, not only an IOException, becomes a Failure, so a
                // result is produced either way.
                result = new Failure(delegate, e, 2);
            }

            TaskQueue queue = this.pool;
            // Results are posted only while the plan is still in inFlight, so outcomes of plans
            // the queue no longer tracks are dropped.
            if (queue.inFlight.contains(delegate)) {
                queue.results.put(result);
            }

            return -1L;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
