// Stand-in for Media3 (androidx.media3.exoplayer.source.MediaSource).
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public interface MediaSource {
    interface Factory {
        Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy);
        MediaSource createMediaSource(MediaItem mediaItem);
    }

    MediaItem getMediaItem();

    /** Stand-in only: the data source the player reads this source's bytes from. */
    DataSource createDataSource();

    /** Stand-in only: the policy that says whether and when a failed load is tried again. */
    LoadErrorHandlingPolicy getLoadErrorHandlingPolicy();
}
