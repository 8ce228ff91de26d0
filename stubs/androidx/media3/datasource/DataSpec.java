// Stand-in for Media3 (androidx.media3.datasource.DataSpec): which bytes of which URI to read.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.media3.common.C;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final Map<String, String> httpRequestHeaders;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET);
    }

    public DataSpec(Uri uri, long position, long length) {
        this(uri, position, length, Collections.emptyMap());
    }

    /**
     * Position and length are not checked here; Media3 throws for a negative position, or for a
     * length that is neither positive nor unset.
     */
    private DataSpec(Uri uri, long position, long length, Map<String, String> headers) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(headers));
    }

    public DataSpec withRequestHeaders(Map<String, String> headers) {
        return new DataSpec(uri, position, length, headers);
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + "]";
    }
}
