// Stand-in for Media3's player (androidx.media3.exoplayer.ExoPlayerImpl). Nothing is decoded or
// drawn: the player opens the current item's stream through its DataSource on a loader thread and
// keeps reading it, goes IDLE -> BUFFERING -> READY (-> ENDED when the stream ends), counts the
// position by the clock while it plays, and reports states, the first "frame" (the first bytes
// read) and errors to its listeners on the thread that built it. A stream whose reply names its
// length (X-Content-Duration, in seconds) has that duration, and ends when the position reaches it.
// The video frames of a transport stream (their presentation times) go to the VideoFrameMetadataListener as they are read.
package androidx.media3.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ExoPlayerImpl implements ExoPlayer {
    /**
     * Session ids are counted from 1 within this process; Media3 gets each id from the system's
     * AudioManager.
     */
    private static final AtomicInteger nextAudioSessionId = new AtomicInteger(1);

    private final Handler handler;
    private final MediaSource.Factory mediaSourceFactory;
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final DecoderCounters videoCounters = new DecoderCounters();
    private final int audioSessionId = nextAudioSessionId.getAndIncrement();

    private List<MediaSource> sources = Collections.emptyList();
    private int sourceIndex;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean loading;
    private boolean released;
    private boolean firstFrameReported;
    private PlaybackException error;
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
    private Object surface;
    private float volume = 1f;
    private int videoScalingMode;
    private AudioAttributes audioAttributes;

    // Position: positionMs at clockStartMs, advancing with the clock while playing.
    private long positionMs;
    private long clockStartMs;

    // Each load has its number; results of an older load are dropped.
    private volatile int loadSeq;

    // Told of each video frame found in the stream (TransportStreamFrames); a frame of unknown rate.
    private volatile VideoFrameMetadataListener frameListener;
    private static final Format FRAME_FORMAT = new Format.Builder().build();

    // The current item's length from its reply, or C.TIME_UNSET; endCheck ends it at that position.
    private long durationMs = C.TIME_UNSET;
    private final Runnable endCheck = this::checkEnd;

    ExoPlayerImpl(Builder builder) {
        this.handler = new Handler(builder.looper);
        this.mediaSourceFactory = builder.mediaSourceFactory;
        this.audioAttributes = builder.audioAttributes;
        this.videoScalingMode = builder.videoScalingMode;
    }

    // ---- media ----

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        setMediaItem(mediaItem, 0);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        if (mediaSourceFactory == null) {
            throw new IllegalStateException("no MediaSource.Factory set on the builder");
        }
        setMediaSource(mediaSourceFactory.createMediaSource(mediaItem), startPositionMs);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        setMediaSource(mediaSource, 0);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource, long startPositionMs) {
        setMediaSources(Collections.singletonList(mediaSource), 0, startPositionMs);
    }

    @Override
    public void setMediaSources(List<MediaSource> mediaSources, int startMediaItemIndex, long startPositionMs) {
        checkNotReleased();
        cancelLoad();
        this.sources = new ArrayList<>(mediaSources);
        this.sourceIndex = startMediaItemIndex;
        this.positionMs = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
        this.clockStartMs = SystemClock.elapsedRealtime();
        this.firstFrameReported = false;
        this.durationMs = C.TIME_UNSET;
        if (state != STATE_IDLE) {
            // A new item while prepared is loaded at once, as Media3 does.
            setState(STATE_BUFFERING);
            startLoad();
        }
        MediaItem item = getCurrentMediaItem();
        for (Player.Listener l : listeners) l.onMediaItemTransition(item, 3);
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        MediaSource source = currentSource();
        return source == null ? null : source.getMediaItem();
    }

    private MediaSource currentSource() {
        return sourceIndex >= 0 && sourceIndex < sources.size() ? sources.get(sourceIndex) : null;
    }

    // ---- lifecycle ----

    @Override
    public void prepare() {
        checkNotReleased();
        if (state != STATE_IDLE) return;
        if (error != null) {
            error = null;
            for (Player.Listener l : listeners) l.onPlayerErrorChanged(null);
        }
        if (currentSource() == null) {
            setState(STATE_ENDED);
            return;
        }
        setState(STATE_BUFFERING);
        startLoad();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (Player.Listener l : listeners) l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void stop() {
        cancelLoad();
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) return;
        cancelLoad();
        freezeClock();
        playing = false;
        state = STATE_IDLE;
        released = true;
        listeners.clear();
        analyticsListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void checkNotReleased() {
        if (released) throw new IllegalStateException("player released");
    }

    // ---- state ----

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public PlaybackException getPlayerError() {
        return error;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Player.Listener l : listeners) l.onPlaybackStateChanged(newState);
        AnalyticsListener.EventTime time = eventTime();
        for (AnalyticsListener l : analyticsListeners) l.onPlaybackStateChanged(time, newState);
        updatePlaying();
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && state == STATE_READY && !released;
        if (nowPlaying == playing) return;
        if (nowPlaying) {
            clockStartMs = SystemClock.elapsedRealtime();
        } else {
            freezeClock();
        }
        playing = nowPlaying;
        handler.removeCallbacks(endCheck);
        if (nowPlaying && durationMs > 0) handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        for (Player.Listener l : listeners) l.onIsPlayingChanged(nowPlaying);
    }

    // The position has reached the known duration: the item ends there.
    private void checkEnd() {
        if (released || !playing || durationMs <= 0) return;
        long left = durationMs - getCurrentPosition();
        if (left > 0) {
            handler.postDelayed(endCheck, left);
            return;
        }
        cancelLoad();
        freezeClock();
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void freezeClock() {
        if (playing) {
            positionMs += SystemClock.elapsedRealtime() - clockStartMs;
        }
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), getCurrentPosition());
    }

    // ---- position ----

    @Override
    public void seekTo(long positionMs) {
        checkNotReleased();
        this.positionMs = Math.max(0, positionMs);
        this.clockStartMs = SystemClock.elapsedRealtime();
        for (Player.Listener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (state == STATE_READY || state == STATE_ENDED) {
            // The stream is opened again from the new position, as a seek does.
            cancelLoad();
            setState(STATE_BUFFERING);
            startLoad();
        }
    }

    @Override
    public long getCurrentPosition() {
        long pos = positionMs + (playing ? SystemClock.elapsedRealtime() - clockStartMs : 0);
        if (durationMs > 0) pos = Math.min(pos, durationMs);
        return Math.max(0, pos);
    }

    @Override
    public long getBufferedPosition() {
        // This is the same as the playback position here; Media3 reports how far the loaded media
        // reaches, which is usually ahead of it.
        return getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    // ---- tracks, video and audio ----

    @Override
    public Tracks getCurrentTracks() {
        // This is always empty here; Media3 lists the track groups of the loaded media.
        return Tracks.EMPTY;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        // The parameters are only stored here; Media3 also selects tracks again and calls
        // onTrackSelectionParametersChanged.
        this.parameters = parameters;
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public Format getVideoFormat() {
        return null;
    }

    @Override
    public Format getAudioFormat() {
        return null;
    }

    @Override
    public DecoderCounters getVideoDecoderCounters() {
        return videoCounters;
    }

    @Override
    public int getAudioSessionId() {
        return audioSessionId;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surface = surfaceView;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void clearVideoSurface() {
        this.surface = null;
    }

    @Override
    public void setVideoFrameMetadataListener(VideoFrameMetadataListener listener) {
        // Nothing is drawn; the listener hears of each video frame of a transport stream as it is read.
        this.frameListener = listener;
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        // handleAudioFocus is ignored here; Media3 uses it to request and manage audio focus.
        this.audioAttributes = audioAttributes;
    }

    @Override
    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    @Override
    public void setVolume(float volume) {
        // The volume is stored unclamped and no listener is told; Media3 limits it to 0..1 and
        // calls onVolumeChanged.
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    // ---- listeners ----

    @Override
    public void addListener(Player.Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.addIfAbsent(listener);
    }

    @Override
    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    // ---- loading ----

    private void startLoad() {
        MediaSource source = currentSource();
        if (source == null) return;
        final int seq = ++loadSeq;
        loading = true;
        final Uri uri = source.getMediaItem().localConfiguration == null ? null
                : source.getMediaItem().localConfiguration.uri;
        final LoadErrorHandlingPolicy policy = source.getLoadErrorHandlingPolicy();
        Thread loader = new Thread(() -> load(seq, source, uri, policy), "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    // The loader thread sees the new number after its current read and closes its source itself
    // (a source is not closed from another thread while it reads).
    private void cancelLoad() {
        loadSeq++;
        loading = false;
    }

    // Runs on the loader thread: opens the stream, reports the first bytes, and keeps reading
    // until the stream ends, fails, or a newer load replaces this one.
    private void load(int seq, MediaSource mediaSource, Uri uri, LoadErrorHandlingPolicy policy) {
        int errorCount = 0;
        byte[] buffer = new byte[16 * 1024];
        while (seq == loadSeq) {
            DataSource source = mediaSource.createDataSource();
            try {
                if (uri == null) throw new FileNotFoundException("no URI");
                source.open(new DataSpec(uri));
                long length = lengthOf(source);
                boolean first = true;
                TransportStreamFrames frames = new TransportStreamFrames();
                while (seq == loadSeq) {
                    int n = source.read(buffer, 0, buffer.length);
                    if (n < 0) break;
                    if (first && n > 0) {
                        first = false;
                        errorCount = 0;
                        handler.post(() -> onFirstBytes(seq, length));
                    }
                    if (frameListener != null) frames.feed(buffer, 0, n, timeUs -> handler.post(() -> onFrame(seq, timeUs)));
                }
                closeQuietly(source);
                if (seq == loadSeq) handler.post(() -> onEnded(seq));
                return;
            } catch (IOException e) {
                closeQuietly(source);
                if (seq != loadSeq) return;
                errorCount++;
                long delay = policy == null ? C.TIME_UNSET
                        : policy.getRetryDelayMsFor(new LoadErrorHandlingPolicy.LoadErrorInfo(e, errorCount));
                int retries = policy == null ? 0 : policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA);
                if (delay == C.TIME_UNSET || errorCount > retries) {
                    handler.post(() -> onFailed(seq, e));
                    return;
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    return;
                }
            } catch (RuntimeException e) {
                closeQuietly(source);
                if (seq == loadSeq) handler.post(() -> onFailed(seq, e));
                return;
            }
        }
    }

    private static void closeQuietly(DataSource source) {
        try {
            source.close();
        } catch (IOException ignored) {
            // The load is over either way.
        }
    }

    // The length a reply names in X-Content-Duration (seconds), in ms, or C.TIME_UNSET.
    private static long lengthOf(DataSource source) {
        for (java.util.Map.Entry<String, List<String>> e : source.getResponseHeaders().entrySet()) {
            if (!"X-Content-Duration".equalsIgnoreCase(e.getKey()) || e.getValue().isEmpty()) continue;
            try {
                return (long) (Double.parseDouble(e.getValue().get(0).trim()) * 1000);
            } catch (NumberFormatException ignored) {
                return C.TIME_UNSET;
            }
        }
        return C.TIME_UNSET;
    }

    private void onFirstBytes(int seq, long length) {
        if (seq != loadSeq || released) return;
        if (length > 0) durationMs = length;
        if (state == STATE_BUFFERING) setState(STATE_READY);
        if (!firstFrameReported) {
            firstFrameReported = true;
            videoCounters.renderedOutputBufferCount++;
            for (Player.Listener l : listeners) l.onRenderedFirstFrame();
        }
    }

    private void onFrame(int seq, long timeUs) {
        VideoFrameMetadataListener listener = frameListener;
        if (seq != loadSeq || released || listener == null) return;
        // Here this call is made on the thread that built the player; Media3 calls this listener
        // on its playback thread.
        listener.onVideoFrameAboutToBeRendered(timeUs, System.nanoTime(), FRAME_FORMAT, null);
    }

    private void onEnded(int seq) {
        if (seq != loadSeq || released) return;
        loading = false;
        // With a known length the item plays on from what was read until the position reaches it.
        if (durationMs > 0 && state == STATE_READY) return;
        setState(STATE_ENDED);
    }

    private void onFailed(int seq, Exception cause) {
        if (seq != loadSeq || released) return;
        loading = false;
        int code = cause instanceof DataSourceException ? ((DataSourceException) cause).reason
                : cause instanceof FileNotFoundException ? PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND
                : cause instanceof IOException ? PlaybackException.ERROR_CODE_IO_UNSPECIFIED
                : PlaybackException.ERROR_CODE_UNSPECIFIED;
        PlaybackException playbackError = new PlaybackException("Source error", cause, code);
        error = playbackError;
        freezeClock();
        setState(STATE_IDLE);
        for (Player.Listener l : listeners) l.onPlayerErrorChanged(playbackError);
        for (Player.Listener l : listeners) l.onPlayerError(playbackError);
        AnalyticsListener.EventTime time = eventTime();
        for (AnalyticsListener l : analyticsListeners) l.onPlayerError(time, playbackError);
    }
}
