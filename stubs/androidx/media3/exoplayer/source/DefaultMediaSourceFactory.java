// Stand-in for Media3 (androidx.media3.exoplayer.source.DefaultMediaSourceFactory): every item is
// read as one progressive stream from its URI.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.ExtractorsFactory;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
    private final ProgressiveMediaSource.Factory progressive;

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        this.progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
    }

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        this.progressive = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
    }

    @Override
    public DefaultMediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        progressive.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        return this;
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        return progressive.createMediaSource(mediaItem);
    }
}
