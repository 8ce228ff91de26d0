package app.player2;

import android.os.SystemClock;
import android.util.Log;

import app.collections.ArrayQueue;
import app.collections.CollectionsKt;
import app.datasource.HttpStatusException;
import app.engine.ExoPlayer;
import app.flow.StateFlow;
import app.guide.MainActivityHandler;
import app.guide.VideoSizeCallback;
import app.immutable.FrozenList;
import app.media.PlaybackError;
import app.media.PlayerListener;
import app.media.Source;
import app.media.VideoDimensions;
import app.runtime.Intrinsics;
import app.sequences.Sequences;
import app.storage.MappingFunction;
import app.stream.Strings;
import app.strings.StringsJvm;
import app.strings.StringsKt;
import app.text.CueBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns engine events for one VodPlayer into eventBus states and player callbacks.
 */
public final class PlayerEventListener implements PlayerListener {
    public final VodPlayer playback;

    public PlayerEventListener(VodPlayer vodPlayer) {
        this.playback = vodPlayer;
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
        VodPlayer vodPlayer = this.playback;
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer == null) {
            return;
        }
        if (playing) {
            // started never goes back to false here. Rebuffers are only counted after it is set.
            vodPlayer.started = true;
        }
        // Play and pause change the shown state only in the ready state (3). Other states are
        // handled by onPlaybackStateChanged.
        if (exoPlayer.getPlaybackState() == 3) {
            StateFlow stateFlow = vodPlayer.eventBus;
            if (playing) {
                stateFlow.setValue(IdleState.instance);
                return;
            }
            stateFlow.setValue(ActiveState.paused);
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoDimensions videoSize) {
        Intrinsics.checkNotNullParameter(videoSize, "videoSize");
        int width = videoSize.width;
        VodPlayer vodPlayer = this.playback;
        // A zero width skips the size callback, but the pixel ratio is still checked.
        if (width > 0) {
            VideoSizeCallback sizeCallback = vodPlayer.mediaSource;
            if (sizeCallback != null) {
                sizeCallback.onSizeChanged(width, videoSize.height, videoSize.rotationDegrees);
            }
        }
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer != null) {
            exoPlayer.verifyApplicationThread();
            Source source = exoPlayer.videoFormat;
            if (source != null) {
                float pixelRatio = source.pixelRatio;
                Number ratioNumber = pixelRatio;
                // Only ratios above 1 are forwarded. Square pixels or narrower are never reported.
                if (!(pixelRatio > 1.0f)) {
                    ratioNumber = null;
                }
                if (ratioNumber != null) {
                    float ratioValue = ratioNumber.floatValue();
                    MainActivityHandler activityHandler = vodPlayer.loadControl;
                    if (activityHandler != null) {
                        activityHandler.invoke(Float.valueOf(ratioValue));
                    }
                }
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackError playbackError) {
        StateFlow otherwise = this.playback.eventBus;
        Intrinsics.checkNotNullParameter(playbackError, "error");
        int errorCode = playbackError.errorCode;
        // Walks the cause chain with duplicates removed. The first HttpStatusException found
        // supplies the status used below.
        Iterable causes = (Iterable) Sequences.asIterable(Sequences.distinct(Sequences.generateSequence(playbackError, new MappingFunction(26))));
        ArrayList list = new ArrayList();
        for (Object securityException : causes) {
            if (securityException instanceof HttpStatusException) {
                list.add(securityException);
            }
        }
        HttpStatusException http = (HttpStatusException) CollectionsKt.firstOrNull(list);
        Integer httpStatus = http != null ? http.responseCode : null;
        Log.w("VodPlayer", "error " + PlaybackError.codeName(errorCode) + " http=" + httpStatus);
        VodPlayer vodPlayer = this.playback;
        long positionMs = vodPlayer.getPositionMs();
        VodSource vodSource = vodPlayer.vodSource;
        boolean formatError = false;
        // On an HTTP error a catch-up source gets one retry in catchupMode 1 before any backup
        // server. The position is not carried over.
        if (vodSource != null && vodSource.catchup != null && vodPlayer.catchupMode == 0 && httpStatus != null) {
            vodPlayer.catchupMode = 1;
            vodPlayer.openStream();
            return;
        }
        // Moves to the next backup server, resets catchupMode and resumes from the current
        // position.
        if (vodPlayer.serverIndex + 1 < ((List) vodPlayer.serverUrls).size()) {
            vodPlayer.serverIndex = vodPlayer.serverIndex + 1;
            vodPlayer.catchupMode = 0;
            vodPlayer.startPositionMs = positionMs;
            otherwise.setValue(new LoadingState("Trying backup server…"));
            vodPlayer.openStream();
            return;
        }
        String message;
        if (httpStatus != null && httpStatus.intValue() == 404) {
            message = "This title isn't available on your provider right now.";
        } else if (httpStatus != null) {
            message = "The provider refused this title (HTTP " + httpStatus + ").";
        } else {
            // Codes 4000 to 4999 are reported as an unsupported format.
            if (4000 <= errorCode && errorCode < 5000) {
                formatError = true;
            }
            if (formatError) {
                message = "This video format isn't supported by the Fire TV Stick.";
            } else {
                String codeName = PlaybackError.codeName(errorCode);
                String withoutPrefix = StringsKt.removePrefix(codeName, "ERROR_CODE_");
                Locale locale = Locale.ROOT;
                String lowerCase = withoutPrefix.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                // Example: ERROR_CODE_IO_BAD_HTTP_STATUS becomes "Couldn't play this (io bad http
                // status)."
                message = Strings.concat("Couldn't play this (", StringsJvm.replace(lowerCase, '_', ' '), ").");
            }
        }
        otherwise.setValue(new FailedState(message));
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        // The audio session id goes to setStrength, so a new session rebuilds the effect.
        this.playback.playbackStats.setStrength(audioSessionId);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        StopState state;
        VodPlayer vodPlayer = this.playback;
        StateFlow stateFlow = vodPlayer.eventBus;
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer == null) {
            return;
        }
        if (playbackState == 2) {
            // A buffering state (2) counts as a rebuffer only after playback started, while
            // playWhenReady is set, and once stallDeadlineMs has passed.
            if (vodPlayer.started && exoPlayer.getPlayWhenReady() && SystemClock.elapsedRealtime() > vodPlayer.stallDeadlineMs) {
                BandwidthSample bandwidth = vodPlayer.bandwidth;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ArrayQueue samples = bandwidth.samples;
                samples.addLast(elapsedRealtime);
                bandwidth.rebufferCount++;
                // keep only the stalls of the last five minutes
                while (!samples.isEmpty() && elapsedRealtime - ((Number) samples.first()).longValue() > 300000L) {
                    samples.removeFirst();
                }
            }
            // A LoadingState message survives buffering. Any other state becomes Stopped.
            state = stateFlow.getValue() instanceof LoadingState ? (StopState) stateFlow.getValue() : Stopped.instance;
        } else if (playbackState == 3) {
            state = exoPlayer.getPlayWhenReady() ? IdleState.instance : ActiveState.paused;
        } else if (playbackState == 4) {
            // Ended (4): the progress timer is reset to 0 before the final save.
            vodPlayer.lastProgressSaveMs = 0L;
            vodPlayer.saveProgress(false);
            state = ActiveState.instance;
        } else {
            // Other states keep whatever is currently shown.
            state = (StopState) stateFlow.getValue();
        }
        stateFlow.setValue(state);
    }

    @Override
    public final void onCues(CueBatch cueGroup) {
        Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
        MainActivityHandler cueHandler = this.playback.sourceFactory;
        // Cues are dropped when no handler is set.
        if (cueHandler != null) {
            FrozenList cues = cueGroup.cues;
            Intrinsics.checkNotNullExpressionValue(cues, "cues");
            cueHandler.invoke(cues);
        }
    }
}
