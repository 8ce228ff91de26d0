// Stand-in for Media3 (androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy): a
// failed load is tried again after a growing delay, except HTTP status errors and missing files.
package androidx.media3.exoplayer.upstream;

import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource;
import java.io.FileNotFoundException;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;

    private final int minimumLoadableRetryCount;

    public DefaultLoadErrorHandlingPolicy() {
        this(-1);
    }

    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        if (loadErrorInfo.exception instanceof HttpDataSource.InvalidResponseCodeException
                || loadErrorInfo.exception instanceof FileNotFoundException) {
            return C.TIME_UNSET;
        }
        return Math.min((loadErrorInfo.errorCount - 1) * 1000L, 5000L);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // The data type is ignored here; Media3 raises the default to 6 for progressive live
        // loads.
        return minimumLoadableRetryCount == -1 ? DEFAULT_MIN_LOADABLE_RETRY_COUNT : minimumLoadableRetryCount;
    }
}
