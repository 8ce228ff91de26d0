// Stand-in for Media3 (androidx.media3.exoplayer.source.ProgressiveMediaSource): a single stream
// read from one URI through a DataSource.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;

public final class ProgressiveMediaSource implements MediaSource {

    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        /**
         * Stored but never read here; Media3 builds its stream extractors from it.
         */
        private final ExtractorsFactory extractorsFactory;
        private LoadErrorHandlingPolicy policy = new DefaultLoadErrorHandlingPolicy();

        public Factory(DataSource.Factory dataSourceFactory) {
            this(dataSourceFactory, new DefaultExtractorsFactory());
        }

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            // A null policy is stored as given here; Media3 rejects null with an exception.
            this.policy = loadErrorHandlingPolicy;
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            // Any item is accepted here, even one without a URI; Media3 requires the item's local
            // configuration and fails without it.
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, policy);
        }
    }

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    private final LoadErrorHandlingPolicy policy;

    ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, LoadErrorHandlingPolicy policy) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.policy = policy;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }

    @Override
    public LoadErrorHandlingPolicy getLoadErrorHandlingPolicy() {
        return policy;
    }
}
