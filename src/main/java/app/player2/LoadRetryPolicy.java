/*
 * Tunes media3's default load error policy. Every loadable gets a minimum retry count of one. A
 * first failure that is not an HTTP status error is retried after 500 ms, and every other error is
 * reported as not retryable.
 */
package app.player2;

import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;
import app.stream.Pool;

import java.io.IOException;

public final class LoadRetryPolicy extends androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy {
    public static final LoadRetryPolicy DEFAULT_POLICY = new LoadRetryPolicy(11);

    public LoadRetryPolicy(int value) {
        super(value);
    }

    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        return 1;
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo failure) {
        // HTTP status errors and repeated failures are not retried
        if (!((IOException) failure.exception instanceof InvalidResponseCodeException) && failure.errorCount <= 1) {
            // errorCount includes the failure being handled, so the first failure (count 1) waits
            // 500 ms and the second one gives up.
            return 500;
        }
        // This value is media3's C.TIME_UNSET, which the loader treats as a fatal, unretried
        // error.
        return -9223372036854775807L;
    }
}
