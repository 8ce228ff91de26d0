// Stand-in for Media3 (androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy).
package androidx.media3.exoplayer.upstream;

import java.io.IOException;

public interface LoadErrorHandlingPolicy {
    /**
     * Holds two of Media3's four LoadErrorInfo fields.
     */
    final class LoadErrorInfo {
        public final IOException exception;
        public final int errorCount;

        public LoadErrorInfo(IOException exception, int errorCount) {
            this.exception = exception;
            this.errorCount = errorCount;
        }
    }

    long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo);
    int getMinimumLoadableRetryCount(int dataType);
}
