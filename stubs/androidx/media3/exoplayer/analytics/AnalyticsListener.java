// Stand-in for Media3 (androidx.media3.exoplayer.analytics.AnalyticsListener).
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;

public interface AnalyticsListener {
    /**
     * EventTime holds only these two values; Media3's also carries timeline and media period
     * details.
     */
    final class EventTime {
        public final long realtimeMs;
        public final long currentPlaybackPositionMs;

        public EventTime(long realtimeMs, long currentPlaybackPositionMs) {
            this.realtimeMs = realtimeMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        }
    }

    default void onPlaybackStateChanged(EventTime eventTime, int state) {}
    default void onPlayerError(EventTime eventTime, PlaybackException error) {}
    default void onVideoInputFormatChanged(EventTime eventTime, Format format) {}
    default void onAudioInputFormatChanged(EventTime eventTime, Format format) {}
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
    default void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {}
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}
}
