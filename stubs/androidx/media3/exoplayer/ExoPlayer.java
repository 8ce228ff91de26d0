// Stand-in for Media3 (androidx.media3.exoplayer.ExoPlayer): the player interface and its builder.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import java.util.List;

public interface ExoPlayer extends Player {

    void addAnalyticsListener(AnalyticsListener listener);
    void removeAnalyticsListener(AnalyticsListener listener);
    void setMediaSource(MediaSource mediaSource);
    void setMediaSource(MediaSource mediaSource, long startPositionMs);
    void setMediaSources(List<MediaSource> mediaSources, int startMediaItemIndex, long startPositionMs);
    Format getVideoFormat();
    Format getAudioFormat();
    DecoderCounters getVideoDecoderCounters();
    int getAudioSessionId();
    void setVideoFrameMetadataListener(VideoFrameMetadataListener listener);
    void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);
    void setVideoScalingMode(int videoScalingMode);

    final class Builder {
        final Context context;
        final RenderersFactory renderersFactory;
        LoadControl loadControl = new DefaultLoadControl();
        /**
         * This stays null unless it is set, so setMediaItem throws; Media3 builds a
         * DefaultMediaSourceFactory from the context.
         */
        MediaSource.Factory mediaSourceFactory;
        AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
        boolean handleAudioFocus;
        boolean handleAudioBecomingNoisy;
        int videoScalingMode = 1;
        Looper looper;
        private boolean buildCalled;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
            Looper current = Looper.myLooper();
            this.looper = current != null ? current : Looper.getMainLooper();
        }

        /**
         * These setters still work after build() here; in Media3 each one throws
         * IllegalStateException once build() has run.
         */
        public Builder setLoadControl(LoadControl loadControl) { this.loadControl = loadControl; return this; }
        public Builder setMediaSourceFactory(MediaSource.Factory factory) { this.mediaSourceFactory = factory; return this; }
        public Builder setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) {
            this.audioAttributes = attributes;
            this.handleAudioFocus = handleAudioFocus;
            return this;
        }
        public Builder setHandleAudioBecomingNoisy(boolean handle) { this.handleAudioBecomingNoisy = handle; return this; }
        public Builder setVideoScalingMode(int mode) { this.videoScalingMode = mode; return this; }
        public Builder setLooper(Looper looper) { this.looper = looper; return this; }

        public ExoPlayer build() {
            if (buildCalled) throw new IllegalStateException("build() already called");
            buildCalled = true;
            return new ExoPlayerImpl(this);
        }
    }
}
