// Stand-in for Media3 (androidx.media3.datasource.DataSource).
package androidx.media3.datasource;

import android.net.Uri;
import androidx.media3.common.DataReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface DataSource extends DataReader {
    interface Factory {
        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);
    long open(DataSpec dataSpec) throws IOException;
    Uri getUri();
    void close() throws IOException;

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }
}
