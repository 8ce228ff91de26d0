// Stand-in for Media3 (androidx.media3.datasource.okhttp.OkHttpDataSource): reads an HTTP(S)
// stream through the app's OkHttp client. A status other than 2xx becomes an
// InvalidResponseCodeException carrying the server's reply; redirects are followed by OkHttp.
package androidx.media3.datasource.okhttp;

import android.net.Uri;
import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final Map<String, String> defaultRequestProperties = new HashMap<>();
        private String userAgent;
        private TransferListener transferListener;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultRequestProperties.clear();
            defaultRequestProperties.putAll(properties);
            return this;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Factory setTransferListener(TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            OkHttpDataSource source = new OkHttpDataSource(callFactory, userAgent, new HashMap<>(defaultRequestProperties));
            if (transferListener != null) {
                source.addTransferListener(transferListener);
            }
            return source;
        }
    }

    private final Call.Factory callFactory;
    private final String userAgent;
    private final Map<String, String> requestProperties;
    private DataSpec dataSpec;
    private Response response;
    private InputStream input;
    private boolean opened;

    OkHttpDataSource(Call.Factory callFactory, String userAgent, Map<String, String> requestProperties) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.requestProperties = requestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> e : requestProperties.entrySet()) builder.header(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) builder.header(e.getKey(), e.getValue());
        if (userAgent != null) builder.header("User-Agent", userAgent);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) range += (dataSpec.position + dataSpec.length - 1);
            builder.header("Range", range);
        }
        Response reply;
        try {
            reply = callFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        ResponseBody body = reply.body();
        if (!reply.isSuccessful()) {
            byte[] errorBody;
            try {
                // Read as a stream, as Media3 does: a body an interceptor already read fails with an IOException.
                errorBody = body.byteStream().readAllBytes();
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            Map<String, List<String>> headers = reply.headers().toMultimap();
            reply.close();
            // For a 416 reply Media3 attaches a position-out-of-range DataSourceException as the
            // cause; this stub never attaches a cause.
            throw new InvalidResponseCodeException(reply.code(), reply.message(), null, headers, dataSpec, errorBody);
        }
        this.response = reply;
        // Here a 200 reply to a range request is read from its first byte; Media3 skips the first
        // position bytes of such a whole-file reply.
        this.input = body.byteStream();
        this.opened = true;
        transferStarted(dataSpec);
        long length = body.contentLength();
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : (length >= 0 ? length : C.LENGTH_UNSET);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        int n;
        try {
            // This keeps reading past dataSpec.length if the server sends more; Media3 stops once
            // the requested length has been read.
            n = input.read(buffer, offset, length);
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (n < 0) return C.LENGTH_UNSET;
        bytesTransferred(n);
        return n;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() {
        if (opened) {
            opened = false;
            transferEnded();
        }
        if (response != null) {
            response.close();
            response = null;
        }
        input = null;
    }
}
