/*
 * Connects an ExoPlayer to a VodPlayer by turning player callbacks into states on the player's
 * eventBus. It also forwards video size, pixel ratio, cues and audio session changes to optional
 * handlers. Playback errors go through a fixed order of fallbacks: a catchup mode switch, then the
 * next backup server, then a user-facing FailedState message. In the buffering state it records
 * rebuffer times in the player's BandwidthSample, pruned to a five-minute window.
 */
package app.player2;

import android.os.SystemClock;
import android.util.Log;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.ExoPlayer;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.guide.MainActivityHandler;
import app.guide.VideoSizeCallback;
import com.google.common.collect.ImmutableList;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import app.storage.MappingFunction;
import app.stream.Strings;
import kotlin.text.StringsKt;
import androidx.media3.common.text.CueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlayerEventListener implements Player.Listener {
    public final VodPlayer playback;

    public PlayerEventListener(VodPlayer vodPlayer) {
        this.playback = vodPlayer;
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
        VodPlayer vodPlayer = this.playback;
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer == null) {
            return;
        }
        // started only ever becomes true here, and onPlaybackStateChanged uses it to ignore the
        // first buffering before playback begins.
        if (playing) {
            vodPlayer.started = true;
        }
        // State 3 is Player.STATE_READY. In any other state, play and pause changes publish
        // nothing, and onPlaybackStateChanged sets the state instead.
        if (exoPlayer.getPlaybackState() == 3) {
            MutableStateFlow stateFlow = vodPlayer.eventBus;
            if (playing) {
                stateFlow.setValue(IdleState.instance);
                return;
            }
            stateFlow.setValue(ActiveState.paused);
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Intrinsics.checkNotNullParameter(videoSize, "videoSize");
        int width = videoSize.width;
        VodPlayer vodPlayer = this.playback;
        // A width of zero means the size is not known yet, so the callback is skipped. The
        // pixel-ratio step still runs.
        if (width > 0) {
            VideoSizeCallback sizeCallback = vodPlayer.videoSizeCallback;
            if (sizeCallback != null) {
                sizeCallback.invoke(width, videoSize.height, videoSize.pixelWidthHeightRatio);
            }
        }
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer != null) {
            Format source = exoPlayer.getVideoFormat();
            if (source != null) {
                float pixelRatio = source.pixelWidthHeightRatio;
                Number ratioNumber = pixelRatio;
                // Only ratios above 1 reach the handler, and NaN fails the test as well. Example:
                // 1.333 is passed on, while 1.0 and 0.9 are not.
                if (!(pixelRatio > 1.0f)) {
                    ratioNumber = null;
                }
                if (ratioNumber != null) {
                    float ratioValue = ratioNumber.floatValue();
                    MainActivityHandler activityHandler = vodPlayer.bufferingHandler;
                    if (activityHandler != null) {
                        activityHandler.invoke(Float.valueOf(ratioValue));
                    }
                }
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackError) {
        MutableStateFlow otherwise = this.playback.eventBus;
        Intrinsics.checkNotNullParameter(playbackError, "error");
        int errorCode = playbackError.errorCode;
        // Walks the sequence that MappingFunction(26) generates from the error, drops repeated
        // entries, and keeps only InvalidResponseCodeException items. The first of these supplies
        // the HTTP status, or null if there is none.
        Iterable causes = SequencesKt.asIterable(SequencesKt.distinct(SequencesKt.generateSequence(playbackError, new MappingFunction(26))));
        ArrayList list = new ArrayList();
        for (Object securityException : causes) {
            if (securityException instanceof InvalidResponseCodeException) {
                list.add(securityException);
            }
        }
        InvalidResponseCodeException http = (InvalidResponseCodeException) CollectionsKt.firstOrNull(list);
        Integer httpStatus = http != null ? http.responseCode : null;
        Log.w("VodPlayer", "error " + PlaybackException.getErrorCodeName(errorCode) + " http=" + httpStatus);
        // Kept for display even when a fallback below recovers playback.
        this.playback.lastErrorText = "Last error: " + PlaybackException.getErrorCodeName(errorCode) + (httpStatus != null ? " (HTTP " + httpStatus + ")" : "");
        VodPlayer vodPlayer = this.playback;
        long positionMs = vodPlayer.getPositionMs();
        VodSource vodSource = vodPlayer.vodSource;
        boolean formatError = false;
        // First fallback: a catchup title that got an HTTP error in mode 0 retries once in mode 1
        // on the same server. A second error skips this branch because the mode is no longer 0.
        if (vodSource != null && vodSource.catchup != null && vodPlayer.catchupMode == 0 && httpStatus != null) {
            vodPlayer.catchupMode = 1;
            vodPlayer.openStream();
            return;
        }
        // Example: with two server URLs and serverIndex 0, this moves to index 1 and reopens.
        // Another error at index 1 fails the test (2 < 2) and produces a message.
        if (vodPlayer.serverIndex + 1 < ((List) vodPlayer.serverUrls).size()) {
            vodPlayer.serverIndex = vodPlayer.serverIndex + 1;
            vodPlayer.catchupMode = 0;
            // The position is read before reopening, so the backup server resumes where the failed
            // one stopped.
            vodPlayer.startPositionMs = positionMs;
            otherwise.setValue(new LoadingState("Trying backup server…"));
            vodPlayer.openStream();
            return;
        }
        String message;
        // HTTP statuses win over the player's own error code when the message is chosen.
        if (httpStatus != null && httpStatus.intValue() == 404) {
            message = "This title isn't available on your provider right now.";
        } else if (httpStatus != null) {
            message = "The provider refused this title (HTTP " + httpStatus + ").";
        } else {
            // media3 groups its decoding and format error codes in the 4000 to 4999 range.
            if (4000 <= errorCode && errorCode < 5000) {
                formatError = true;
            }
            if (formatError) {
                message = "This video format isn't supported by the Fire TV Stick.";
            } else {
                String codeName = PlaybackException.getErrorCodeName(errorCode);
                String withoutPrefix = StringsKt.removePrefix(codeName, "ERROR_CODE_");
                Locale locale = Locale.ROOT;
                String lowerCase = withoutPrefix.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                // Example: ERROR_CODE_IO_NETWORK_CONNECTION_FAILED becomes "Couldn't play this (io
                // network connection failed)."
                message = Strings.concat("Couldn't play this (", StringsKt.replace(lowerCase, '_', ' ', false), ").");
            }
        }
        otherwise.setValue(new FailedState(message));
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        // Forwards the new audio session id as the argument of loadControl.setStrength.
        this.playback.loadControl.setStrength(audioSessionId);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        StopState state;
        VodPlayer vodPlayer = this.playback;
        MutableStateFlow stateFlow = vodPlayer.eventBus;
        ExoPlayer exoPlayer = vodPlayer.player;
        if (exoPlayer == null) {
            return;
        }
        if (playbackState == 2) {
            // State 2 is Player.STATE_BUFFERING. A stall counts only after playback has started,
            // while play is requested and after stallDeadlineMs.
            if (vodPlayer.started && exoPlayer.getPlayWhenReady() && SystemClock.elapsedRealtime() > vodPlayer.stallDeadlineMs) {
                BandwidthSample bandwidth = vodPlayer.bandwidth;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ArrayDeque samples = bandwidth.samples;
                samples.addLast(elapsedRealtime);
                bandwidth.rebufferCount++;
                // keep only the stalls of the last five minutes
                while (!samples.isEmpty() && elapsedRealtime - ((Number) samples.first()).longValue() > 300000L) {
                    samples.removeFirst();
                }
            }
            // An existing LoadingState keeps its message, such as "Trying backup server…". Any
            // other buffering publishes Stopped.instance.
            state = stateFlow.getValue() instanceof LoadingState ? (StopState) stateFlow.getValue() : Stopped.instance;
        } else if (playbackState == 3) {
            // State 3 is ready, and State 4, below, is Player.STATE_ENDED.
            state = exoPlayer.getPlayWhenReady() ? IdleState.instance : ActiveState.paused;
        } else if (playbackState == 4) {
            // Resetting lastProgressSaveMs before saveProgress(false) is the order used when the
            // title ends.
            vodPlayer.lastProgressSaveMs = 0L;
            vodPlayer.saveProgress(false);
            state = ActiveState.instance;
        } else {
            // Any other state, such as idle, republishes the current value unchanged.
            state = (StopState) stateFlow.getValue();
        }
        stateFlow.setValue(state);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
        MainActivityHandler cueHandler = this.playback.trackSwitchState;
        // Cues are dropped when no handler is set, and nothing buffers them for later.
        if (cueHandler != null) {
            ImmutableList cues = cueGroup.cues;
            Intrinsics.checkNotNullExpressionValue(cues, "cues");
            cueHandler.invoke(cues);
        }
    }
}
