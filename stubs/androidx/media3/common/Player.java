// Stand-in for Media3 (androidx.media3.common.Player): the player interface and its listener.
package androidx.media3.common;

import android.view.Surface;
import android.view.SurfaceView;
import androidx.media3.common.text.CueGroup;

/**
 * Declares only part of Media3's Player and Listener members.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;
    int DISCONTINUITY_REASON_SEEK = 1;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {}
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
        default void onIsPlayingChanged(boolean isPlaying) {}
        default void onIsLoadingChanged(boolean isLoading) {}
        default void onPlayerError(PlaybackException error) {}
        default void onPlayerErrorChanged(PlaybackException error) {}
        default void onVideoSizeChanged(VideoSize videoSize) {}
        default void onTracksChanged(Tracks tracks) {}
        default void onRenderedFirstFrame() {}
        default void onAudioSessionIdChanged(int audioSessionId) {}
        default void onCues(CueGroup cueGroup) {}
        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
        default void onPositionDiscontinuity(int reason) {}
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);
    void setMediaItem(MediaItem mediaItem);
    void setMediaItem(MediaItem mediaItem, long startPositionMs);
    MediaItem getCurrentMediaItem();
    void prepare();
    void play();
    void pause();
    void stop();
    void release();
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    int getPlaybackState();
    boolean isPlaying();
    boolean isLoading();
    PlaybackException getPlayerError();
    void seekTo(long positionMs);
    long getCurrentPosition();
    long getBufferedPosition();
    long getDuration();
    Tracks getCurrentTracks();
    TrackSelectionParameters getTrackSelectionParameters();
    void setTrackSelectionParameters(TrackSelectionParameters parameters);
    VideoSize getVideoSize();
    void setVideoSurfaceView(SurfaceView surfaceView);
    void setVideoSurface(Surface surface);
    void clearVideoSurface();
    void setVolume(float volume);
    float getVolume();
}
