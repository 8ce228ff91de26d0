// Stand-in for Media3 (androidx.media3.datasource.HttpDataSource) and its exceptions.
package androidx.media3.datasource;

import androidx.media3.common.PlaybackException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();

        Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);
    }

    int getResponseCode();

    class HttpDataSourceException extends DataSourceException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        public final DataSpec dataSpec;
        public final int type;

        public HttpDataSourceException(DataSpec dataSpec, int errorCode, int type) {
            super(errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, DataSpec dataSpec, int errorCode, int type) {
            super(message, errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int errorCode, int type) {
            super(cause, errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        /** Wraps an I/O error of an HTTP transfer, with the error code its kind gives. */
        public static HttpDataSourceException createForIOException(IOException cause, DataSpec dataSpec, int type) {
            int code;
            String message = cause.getMessage();
            if (cause instanceof SocketTimeoutException) {
                code = PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
            } else if (cause instanceof InterruptedIOException) {
                code = PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK;
            } else if (cause instanceof UnknownServiceException && message != null
                    && message.toLowerCase().contains("cleartext")) {
                // Media3 matches a "cleartext ... not permitted" message on any exception class
                // and throws its CleartextNotPermittedException subclass; this stub needs an
                // UnknownServiceException and builds the plain class.
                code = PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED;
            } else if (type == TYPE_OPEN) {
                code = PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
            } else {
                // Media3 gives the connection-failed code here for every type; this stub gives
                // that code only on open.
                code = PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
            }
            return new HttpDataSourceException(cause, dataSpec, code, type);
        }
    }

    final class InvalidContentTypeException extends HttpDataSourceException {
        public final String contentType;

        public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec,
                    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE, TYPE_OPEN);
            this.contentType = contentType;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        public final String responseMessage;
        public final Map<String, List<String>> headerFields;
        public final byte[] responseBody;

        public InvalidResponseCodeException(int responseCode, String responseMessage, IOException cause,
                Map<String, List<String>> headerFields, DataSpec dataSpec, byte[] responseBody) {
            super("Response code: " + responseCode, dataSpec, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, TYPE_OPEN);
            if (cause != null) initCause(cause);
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.headerFields = headerFields;
            this.responseBody = responseBody;
        }
    }
}
