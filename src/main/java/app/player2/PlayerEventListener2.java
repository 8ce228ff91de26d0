package app.player2;

import android.os.SystemClock;
import android.util.Log;

import app.catalog.ChannelRecord;
import app.guide.ValueCallback;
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
public final class PlayerEventListener2 implements o.n0_2 {

    public final LivePlayer player;

    public PlayerEventListener2(LivePlayer player) {
        this.player = player;
    }

    @Override
    public final void a(o.e1_2 videoSize) {
        r3.h.e(videoSize, "videoSize");
        int w = videoSize.a;
        int h = videoSize.b;
        // A zero or negative width or height never reaches the size callback.
        if (w <= 0 || h <= 0) return;
        VideoSizeCallback video = this.player.settings;
        if (video != null) {
            video.invoke(w, h, videoSize.c);
        }
    }

    @Override
    public final void b(o.j0_2 error) {
        r3.h.e(error, "error");
        // the error followed by its chain of causes
        final Iterable errors = (Iterable) u3.j_2.U(u3.j_2.T(u3.j_2.R(error, new MappingFunction(24))));
        ArrayList responseErrors = new ArrayList<>();
        for (Object element : errors) {
            if (element instanceof t.t_2) {
                responseErrors.add(element);
            }
        }
        t.t_2 responseError = (t.t_2) f3.k_2.q0(responseErrors);
        String first = null;
        // httpStatus stays null when no response error was picked, and classification then falls
        // back to error codes and exception types.
        Integer httpStatus = responseError != null ? responseError.j : null;
        Set refusedStatuses = StatusCodes.REFUSED_STATUSES;
        int errorCode = error.h;
        boolean online = ((NetworkState) ((z3.c_2) AppSettings.network().state).c()).online;

        // Order of checks: 1002 wins over everything; otherwise an HTTP status decides alone;
        // otherwise placeholder, then offline, then exception types and codes. Anything unmatched
        // stays TRANSIENT.
        ErrorKind code = ErrorKind.TRANSIENT;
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
            // A provider placeholder counts as STREAM even when the device is offline.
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
                // Unreachable host or code 2001 means SERVER, checked before timeouts.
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
            // Refused statuses are checked before 404 and 410; every other HTTP status counts as
            // SERVER.
            if (refusedStatuses.contains(httpStatus)) {
                code = ErrorKind.REFUSED;
            } else if (status == 404 || status == 410) {
                code = ErrorKind.STREAM;
            } else {
                code = ErrorKind.SERVER;
            }
        }

        String hint = o.j0_2.a(error.h);
        Throwable statusCode = error.getCause();
        String detail = statusCode != null ? statusCode.getMessage() : null;
        boolean viaVpn = ((NetworkState) ((z3.c_2) AppSettings.network().state).c()).viaVpn;
        Log.w("LivePlayer", "error " + hint + " http=" + httpStatus + " -> " + code + ": " + detail + " (viaVpn=" + viaVpn + ")");

        String start = StreamLogInterceptor.lastErrorBody;
        if (start != null) {
            // hide the account's credentials in the provider's message
            Account account = this.player.currentAccount;
            if (account != null) {
                for (String secret : (List<String>) f3.j_2.g0(new String[]{account.username, account.password})) {
                    // Values shorter than 3 characters are not masked, so a one- or two-character
                    // password doesn't replace every matching fragment of the message.
                    if (secret.length() >= 3) {
                        start = v3.q_2.Y(start, secret, "***");
                    }
                }
            }
            first = start;
        }
        // Back-off is on when no HTTP status was found or the status is 429, 458, 503 or 509; any
        // other status clears it. This is set before the placeholder early return.
        this.player.backOff = httpStatus == null || p.h.T(new Integer[]{429, 458, 503, 509}).contains(httpStatus);

        ArrayList placeholders = new ArrayList<>();
        for (Object element : errors) {
            if (element instanceof PlaceholderVideoException) {
                placeholders.add(element);
            }
        }
        PlaceholderVideoException placeholder = (PlaceholderVideoException) f3.k_2.q0(placeholders);
        // A placeholder overrides the message built below, and only here is lastError set.
        if (placeholder != null) {
            this.player.reportError(code, "off air (provider sent " + (this.player.lastError = placeholder.placeholderName) + ")");
            return;
        }

        String message;
        if (httpStatus != null) {
            // e.g. "HTTP 403 – "...text..."" with the masked provider text, or just "HTTP 403".
            message = "HTTP " + httpStatus + (first != null ? " – \"" + first + "\"" : "");
        } else {
            switch (error.h) {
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
                    // Codes without a fixed text fall back to the code's name, lowercased with
                    // Locale.ROOT so the result doesn't depend on the device language.
                    String name = v3.j_2.p0(o.j0_2.a(error.h), "ERROR_CODE_").toLowerCase(Locale.ROOT);
                    r3.h.d(name, "toLowerCase(...)");
                    message = v3.q_2.X(name, '_', ' ');
                    break;
                }
            }
        }
        this.player.reportError(code, message);
    }

    @Override
    public final void f(o.a1_2 tracks) {
        r3.h.e(tracks, "tracks");
    }

    @Override
    public final void l() {
        // Runs once per stream; t() also calls this for streams that start without video.
        if (this.player.firstFrameShown) return;
        this.player.firstFrameShown = true;
        // Reset per-stream resilience counters.
        this.player.retryCount = 0;
        this.player.reconnectCount = 0;
        Account account = this.player.currentAccount;
        // m3uSource is updated before the early returns, so it changes even when no channel or
        // selection is set.
        this.player.m3uSource = account != null && account.hasM3uUrl();
        ChannelRecord ch = this.player.currentChannel;
        if (ch == null) return;
        VariantSelector variantGroup = this.player.sourceList;
        if (variantGroup == null) return;
        PlaybackAttempt sel = variantGroup.currentSelection();
        if (sel == null) return;
        Account src = this.player.currentAccount;
        if (src == null) return;

        // lastBytes receives the start-up delay in ms, e.g. startedAt 10000 and now 11250 give
        // 1250.
        this.player.lastBytes = SystemClock.elapsedRealtime() - this.player.startedAt;
        this.player.playedMs = SystemClock.elapsedRealtime();
        this.player.uiEvents.d(new Playing(ch));
        Log.i("LivePlayer", "playing " + ch.name + " after " + this.player.lastBytes + "ms (profile " + this.player.variantIndex + " " + this.player.currentOption().label + ")");

        ClientProfile opt = this.player.currentOption();
        String profileUa = opt.userAgent;
        // A profile is saved only when a non-first one worked and its user agent or format differs
        // from the account's; a null user agent compares as "". Rebuilding alternatives and
        // resetting the index makes the saved settings the first choice.
        if ((this.player.variantIndex > 0)
                && (!((profileUa != null ? profileUa : "").equals(src.userAgent))
                || !r3.h.a(opt.format, src.liveFormat))) {
            Account updated = Account.copy(src, 0L, null, null, null,
                    (profileUa != null ? profileUa : ""), null, opt.format, 351);
            this.player.currentAccount = updated;
            this.player.alternatives = LivePlayer.buildAlternatives(updated);
            this.player.variantIndex = 0;
            b4.c_2 scope = this.player.scope;
            d4.e_2 dispatcher = x3.h0_2.a;
            x3.x_2.l(scope, d4.d_2.j, new PlaylistSourceJob(updated, null, 2), 2);
            ValueCallback playbackSettings = this.player.accountListener;
            if (playbackSettings != null) {
                playbackSettings.invoke(updated);
            }
            Log.i("LivePlayer", "saved working stream settings: " + opt.label);
        }

        XtreamClient provider = this.player.playlistSource;
        if (provider != null) {
            ServerRotation rotation = provider.rotation;
            if (rotation != null) {
                // Pins the rotation to the server that just worked.
                rotation.select(sel.serverIndex);
            }
        }
        // record the successful start for the account and under account id 0
        AppSettings.history().recordSuccess(src.id, ch.favKey);
        AppSettings.history().recordSuccess(0L, ch.favoriteKey());
    }

    @Override
    public final void r(final int repeatMode) {
        this.player.playbackStats.b(repeatMode);
    }

    @Override
    public final void t(int playbackState) {
        // An end of stream before the first frame counts as REFUSED with back-off; after it, as
        // TRANSIENT.
        if (playbackState == 4 && this.player.currentChannel != null) {
            if (!this.player.firstFrameShown) {
                this.player.backOff = true;
                this.player.reportError(ErrorKind.REFUSED, "server closed the stream straight away");
            } else {
                this.player.reportError(ErrorKind.TRANSIENT, "stream ended");
            }
        }
        // Ready without a rendered frame: a type 2 group means a frame is still to come, so wait;
        // otherwise a type 1 group counts as started.
        if ((playbackState == 3) && !this.player.firstFrameShown) {
            o.q_2 first = null;
            w.d0_2 exoPlayer = this.player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.L();
                first = exoPlayer.O;
            }
            // No video format: a stream with audio tracks but no video track counts as started.
            if (first == null) {
                w.d0_2 trackPlayer = this.player.exoPlayer;
                if (trackPlayer != null) {
                    o.a1_2 tracks = trackPlayer.n();
                    if (tracks != null) {
                        s2.g0_2 groups = tracks.a;
                        if (groups != null && !groups.isEmpty()) {
                            int size = groups.size();
                            for (int i = 0; i < size; i++) {
                                if (((o.z0_2) groups.get(i)).b.c == 2) {
                                    return;
                                }
                            }
                            for (int i = 0; i < size; i++) {
                                if (((o.z0_2) groups.get(i)).b.c == 1) {
                                    l();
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
    public final void z(q.c_2 cueGroup) {
        r3.h.e(cueGroup, "cueGroup");
        ValueCallback listener = this.player.hintListener;
        if (listener != null) {
            s2.w0_2 cues = cueGroup.a;
            r3.h.d(cues, "cues");
            listener.invoke(cues);
        }
    }
}
