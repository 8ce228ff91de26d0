/*
 * Reacts to player events for LivePlayer by writing results into its shared fields and calling its
 * reportError. Playback errors are sorted into an ErrorKind using the HTTP status, the exception
 * cause chain, network reachability and the media3 error code. Each error is then turned into a
 * short message, with any provider error page attached and the account credentials masked. The
 * first rendered frame, or a ready state with only audio tracks, resets retry counters, publishes
 * a Playing event, saves a non-default client profile that worked and records the success in
 * history. Video size, audio session id and subtitle cues are forwarded to the player's callbacks.
 */
package app.player2;

import android.os.SystemClock;
import android.util.Log;

import app.catalog.ChannelRecord;
import app.guide.MainActivityHandler;
import app.guide.VideoSizeCallback;
import app.net.NetworkState;
import app.net.PlaceholderVideoException;
import app.net.StreamLogInterceptor;
import app.network.AppSettings;
import app.storage.MappingFunction;
import app.sync.PlaylistSourceJob;
import app.xtream.Account;
import app.xtream.ServerRotation;
import app.xtream.XtreamClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Player listener of {@link LivePlayer}: passes on the rendered video size, classifies playback
 * errors, and handles the first rendered frame, the end of the stream and subtitles.
 */
public final class PlayerEventListener2 implements androidx.media3.common.Player.Listener {

    public final LivePlayer player;

    public PlayerEventListener2(LivePlayer player) {
        this.player = player;
    }

    @Override
    public final void onVideoSizeChanged(androidx.media3.common.VideoSize videoSize) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(videoSize, "videoSize");
        int w = videoSize.width;
        int h = videoSize.height;
        // Unknown or empty sizes such as 0x0 are dropped so the callback only sees real
        // dimensions.
        if (w <= 0 || h <= 0) return;
        VideoSizeCallback video = this.player.settings;
        if (video != null) {
            video.invoke(w, h, videoSize.pixelWidthHeightRatio);
        }
    }

    @Override
    public final void onPlayerError(androidx.media3.common.PlaybackException error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        // the error followed by its chain of causes
        final Iterable errors = kotlin.sequences.SequencesKt.asIterable(kotlin.sequences.SequencesKt.distinct(kotlin.sequences.SequencesKt.generateSequence(error, new MappingFunction(24))));
        ArrayList responseErrors = new ArrayList<>();
        for (Object element : errors) {
            if (element instanceof androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) {
                responseErrors.add(element);
            }
        }
        // Scanning the whole cause chain finds an HTTP status even when the response error is
        // wrapped, and the first match wins.
        androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException responseError = (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) kotlin.collections.CollectionsKt.firstOrNull(responseErrors);
        String first = null;
        Integer httpStatus = responseError != null ? responseError.responseCode : null;
        // Statuses in this set are classed as REFUSED.
        Set refusedStatuses = RetryableHttpCodes.RETRYABLE_HTTP_CODES;
        int errorCode = error.errorCode;
        boolean online = ((NetworkState) AppSettings.networkMonitor.stateFlow.getValue()).isReachable();

        // TRANSIENT is the fallback when no rule below applies, for example a socket timeout while
        // online.
        ErrorKind code = ErrorKind.TRANSIENT;
        // 1002 is media3's behind-live-window code and takes priority over every other rule, even
        // an HTTP status.
        if (errorCode == 1002) {
            code = ErrorKind.BEHIND_LIVE;
        } else if (httpStatus == null) {
            boolean placeholderSent = false;
            for (Object element : errors) {
                if (element instanceof PlaceholderVideoException) {
                    placeholderSent = true;
                    break;
                }
            }
            // A provider placeholder is classed before reachability, so it counts as a stream
            // problem even when the device is offline.
            if (placeholderSent) {
                code = ErrorKind.STREAM;
            } else if (!online) {
                code = ErrorKind.NETWORK;
            } else {
                Throwable firstIoError = null;
                for (Object element : errors) {
                    if (element instanceof IOException) {
                        firstIoError = (Throwable) element;
                        break;
                    }
                }
                boolean unreachable = false;
                for (Object element : errors) {
                    if (element instanceof UnknownHostException || element instanceof ConnectException
                            || element instanceof NoRouteToHostException) {
                        unreachable = true;
                        break;
                    }
                }
                // An unresolved host, refused connection or missing route anywhere in the chain,
                // or the connection-failed code 2001, counts as the server's fault.
                if (unreachable || errorCode == 2001) {
                    code = ErrorKind.SERVER;
                } else if (errorCode != 2002 && errorCode != 1003) {
                    boolean timedOut = false;
                    for (Object element : errors) {
                        if (element instanceof SocketTimeoutException) {
                            timedOut = true;
                            break;
                        }
                    }
                    if (!timedOut) {
                        // Invalid content type 2003 and file not found 2005 blame the stream, and
                        // cleartext blocked 2007 blames the server. Parsing (3xxx) or decoding
                        // (4xxx) codes also blame the stream, so 4003 gives STREAM while the audio
                        // error 5001 stays TRANSIENT.
                        if (errorCode == 2003 || errorCode == 2005) {
                            code = ErrorKind.STREAM;
                        } else if (errorCode == 2007) {
                            code = ErrorKind.SERVER;
                        } else if (errorCode != 2008
                                && (3000 <= errorCode && errorCode < 4000 || 4000 <= errorCode && errorCode < 5000)) {
                            code = ErrorKind.STREAM;
                        }
                    }
                }
            }
        } else {
            int status = httpStatus;
            // Retryable statuses are tested first, so a status in that set is REFUSED even if it
            // is 404. Other 404 or 410 responses mean the stream is gone, and any remaining
            // status, e.g. 500 when it is not in the set, points at the server.
            if (refusedStatuses.contains(httpStatus)) {
                code = ErrorKind.REFUSED;
            } else if (status == 404 || status == 410) {
                code = ErrorKind.STREAM;
            } else {
                code = ErrorKind.SERVER;
            }
        }

        // The code name and the first cause's message are only used for this log line.
        String hint = androidx.media3.common.PlaybackException.getErrorCodeName(error.errorCode);
        Throwable statusCode = error.getCause();
        String detail = statusCode != null ? statusCode.getMessage() : null;
        boolean viaVpn = ((NetworkState) AppSettings.networkMonitor.stateFlow.getValue()).throughVpn;
        Log.w("LivePlayer", "error " + hint + " http=" + httpStatus + " -> " + code + ": " + detail + " (viaVpn=" + viaVpn + ")");

        // The interceptor's last captured error page is only attached to HTTP messages below.
        String start = StreamLogInterceptor.lastErrorPage;
        if (start != null) {
            // hide the account's credentials in the provider's message
            Account account = this.player.currentAccount;
            if (account != null) {
                for (String secret : (List<String>) kotlin.collections.ArraysKt.asList(new String[]{account.username, account.password})) {
                    // Secrets shorter than three characters are skipped so a one- or two-character
                    // username or password does not star out ordinary text.
                    if (secret.length() >= 3) {
                        start = kotlin.text.StringsKt.replace(start, secret, "***", false);
                    }
                }
            }
            first = start;
        }
        // Back-off is set for failures without a status and for the listed statuses, e.g. a plain
        // network error or 503 sets it and 404 clears it.
        this.player.backOff = httpStatus == null || kotlin.collections.SetsKt.setOf(new Integer[]{429, 458, 503, 509}).contains(httpStatus);

        ArrayList placeholders = new ArrayList<>();
        for (Object element : errors) {
            if (element instanceof PlaceholderVideoException) {
                placeholders.add(element);
            }
        }
        PlaceholderVideoException placeholder = (PlaceholderVideoException) kotlin.collections.CollectionsKt.firstOrNull(placeholders);
        // A placeholder overrides the generic message: its name is also saved in lastError, and
        // the method returns early with the kind found above.
        if (placeholder != null) {
            this.player.reportError(code, "off air (provider sent " + (this.player.lastError = placeholder.placeholderName) + ")");
            return;
        }

        String message;
        if (httpStatus != null) {
            // For example, status 403 with a captured page reads HTTP 403 – "page text".
            message = "HTTP " + httpStatus + (first != null ? " – \"" + first + "\"" : "");
        } else {
            switch (error.errorCode) {
                case 2007:
                    message = "http blocked";
                    break;
                case 4001:
                case 4004:
                case 4005:
                    message = "video format not supported by this device";
                    break;
                case 5001:
                    message = "audio output failed";
                    break;
                case 2001:
                    message = "couldn't connect";
                    break;
                case 2002:
                    message = "timed out";
                    break;
                case 2003:
                    message = "not a video stream";
                    break;
                case 2004:
                    message = "bad HTTP status";
                    break;
                case 3001:
                case 3003:
                    message = "unreadable stream data";
                    break;
                case 3002:
                case 3004:
                    message = "unreadable playlist";
                    break;
                case 4003:
                    message = "decoding failed";
                    break;
                default: {
                    // Unlisted codes fall back to the media3 code name, e.g.
                    // ERROR_CODE_IO_FILE_NOT_FOUND becomes io file not found.
                    String name = kotlin.text.StringsKt.removePrefix(androidx.media3.common.PlaybackException.getErrorCodeName(error.errorCode), "ERROR_CODE_").toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "toLowerCase(...)");
                    message = kotlin.text.StringsKt.replace(name, '_', ' ', false);
                    break;
                }
            }
        }
        this.player.reportError(code, message);
    }

    @Override
    public final void onTracksChanged(androidx.media3.common.Tracks tracks) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tracks, "tracks");
    }

    @Override
    public final void onRenderedFirstFrame() {
        // Runs once per source: later frames return here until firstFrameShown is cleared again.
        if (this.player.firstFrameShown) return;
        this.player.firstFrameShown = true;
        this.player.loadingNewSource = true;
        // Reset per-stream resilience counters.
        this.player.retryCount = 0;
        this.player.reconnectCount = 0;
        Account account = this.player.currentAccount;
        // Set from the account before the guards below, so it is updated even when no channel or
        // selection is active.
        this.player.m3uSource = account != null && account.hasM3uUrl();
        ChannelRecord ch = this.player.currentChannel;
        if (ch == null) return;
        VariantSelector variantGroup = this.player.sourceList;
        if (variantGroup == null) return;
        PlaybackAttempt sel = variantGroup.currentSelection();
        if (sel == null) return;
        Account src = this.player.currentAccount;
        if (src == null) return;

        // lastBytes holds the milliseconds from startedAt to this first frame, e.g. a start at
        // 10000 and a frame at 12500 give 2500; playedMs marks when playback began.
        this.player.lastBytes = SystemClock.elapsedRealtime() - this.player.startedAt;
        this.player.playedMs = SystemClock.elapsedRealtime();
        this.player.uiEvents.setValue(new Playing(ch));
        Log.i("LivePlayer", "playing " + ch.name + " after " + this.player.lastBytes + "ms (profile " + this.player.variantIndex + " " + this.player.currentOption().label + ")");

        ClientProfile opt = this.player.currentOption();
        String profileUa = opt.userAgent;
        // A fallback profile (index above 0) that played, and whose user agent or format differs
        // from the account's, is written into a copy of the account. The alternatives are rebuilt
        // from that copy, and the index returns to 0 because the profile is now the account's own.
        if ((this.player.variantIndex > 0)
                && (!((profileUa != null ? profileUa : "").equals(src.userAgent))
                || !kotlin.jvm.internal.Intrinsics.areEqual(opt.format, src.liveFormat))) {
            Account updated = Account.copy(src, 0L, null, null, null,
                    (profileUa != null ? profileUa : ""), null, opt.format, 351);
            this.player.currentAccount = updated;
            this.player.alternatives = LivePlayer.buildAlternatives(updated);
            this.player.variantIndex = 0;
            kotlinx.coroutines.CoroutineScope scope = this.player.scope;
            // The updated account is handed to a playlist job on the IO dispatcher and, if set, to
            // the account listener.
            kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new PlaylistSourceJob(updated, null, 2));
            MainActivityHandler playbackSettings = this.player.accountListener;
            if (playbackSettings != null) {
                playbackSettings.invoke(updated);
            }
            Log.i("LivePlayer", "saved working stream settings: " + opt.label);
        }

        XtreamClient provider = this.player.playlistSource;
        if (provider != null) {
            ServerRotation rotation = provider.rotation;
            if (rotation != null) {
                // The server index of the successful attempt becomes the rotation's choice.
                rotation.select(sel.serverIndex);
            }
        }
        // record the successful start for the account and under account id 0
        AppSettings.history().recordSuccess(src.id, ch.favKey);
        AppSettings.history().recordSuccess(0L, ch.favoriteKey());
    }

    @Override
    public final void onAudioSessionIdChanged(final int repeatMode) {
        // The audio session id reaches playbackStats through setStrength.
        this.player.playbackStats.setStrength(repeatMode);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Buffering again after the first frame counts as a rebuffer (LivePlayer.rebufferCount).
        if (playbackState == 2 && this.player.firstFrameShown) {
            this.player.rebufferCount++;
        }
        // State 4 is ENDED: an end before any frame is treated as a refusal with back-off, and an
        // end after frames as a transient drop.
        if (playbackState == 4 && this.player.currentChannel != null) {
            if (!this.player.firstFrameShown) {
                this.player.backOff = true;
                this.player.reportError(ErrorKind.REFUSED, "server closed the stream straight away");
            } else {
                this.player.reportError(ErrorKind.TRANSIENT, "stream ended");
            }
        }
        // State 3 is READY; this branch only acts when no frame has rendered and the player
        // reports no video format.
        if ((playbackState == 3) && !this.player.firstFrameShown) {
            androidx.media3.common.Format first = null;
            androidx.media3.exoplayer.ExoPlayer exoPlayer = this.player.player;
            if (exoPlayer != null) {
                first = exoPlayer.getVideoFormat();
            }
            // No video format: a stream with audio tracks but no video track counts as started.
            if (first == null) {
                androidx.media3.exoplayer.ExoPlayer trackPlayer = this.player.player;
                if (trackPlayer != null) {
                    androidx.media3.common.Tracks tracks = trackPlayer.getCurrentTracks();
                    if (tracks != null) {
                        java.util.List groups = tracks.getGroups();
                        if (groups != null && !groups.isEmpty()) {
                            int size = groups.size();
                            // A video group (type 2) means a frame is still expected, so this
                            // waits for onRenderedFirstFrame.
                            for (int i = 0; i < size; i++) {
                                if (((androidx.media3.common.Tracks.Group) groups.get(i)).getType() == 2) {
                                    return;
                                }
                            }
                            // Only when there is no video group does an audio group (type 1) start
                            // the first-frame handling directly.
                            for (int i = 0; i < size; i++) {
                                if (((androidx.media3.common.Tracks.Group) groups.get(i)).getType() == 1) {
                                    onRenderedFirstFrame();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCues(androidx.media3.common.text.CueGroup cueGroup) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
        MainActivityHandler listener = this.player.hintListener;
        // Subtitle cues are passed on only when a hint listener is set.
        if (listener != null) {
            java.util.List cues = cueGroup.cues;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cues, "cues");
            listener.invoke(cues);
        }
    }
}
