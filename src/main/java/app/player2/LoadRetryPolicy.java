package app.player2;

import app.datasource.HttpStatusException;
import app.loading.LoadFailure;
import app.stream.Pool;

import java.io.IOException;

public final class LoadRetryPolicy extends Pool {
    public static final LoadRetryPolicy DEFAULT_POLICY = new LoadRetryPolicy(11);

    public LoadRetryPolicy(int value) {
        super(value);
    }

    @Override
    public final int minRetryCount(int dataType) {
        // Every data type gets the same minimum of 1.
        return 1;
    }

    @Override
    public final long retryDelayMs(LoadFailure failure) {
        // HTTP status errors and repeated failures are not retried
        if (!((IOException) failure.exception instanceof HttpStatusException) && failure.errorCount <= 1) {
            // Only a first failure that is not an HTTP status error is retried, after 500 ms.
            return 500;
        }
        return -9223372036854775807L;
    }
}
