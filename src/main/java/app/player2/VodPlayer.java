package app.player2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.jaltavio.app.ui.MainActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.net.Http;
import app.network.AppSettings;
import app.storage.WatchlistProgressTask;
import app.sync.RemoteJob;
import app.sync.SyncManager;
import app.xtream.Account;
import app.guide.s1_2;
import app.guide.v1_2;

// Player for VOD titles: films, series episodes and catch-up recordings.
public final class VodPlayer {

    public final MainActivity activity;

    public final SurfaceView surface;

    public final Handler handler;

    public final z3.c_2 eventBus;
    public final z3.c_2 events;

    public final NightAudioController loadControl;
    public final BandwidthSample playbackStats;
    public v1_2 bufferingHandler;
    public final AtomicLong seekCounter;
    public final AtomicInteger dropCount;
    public long stallDeadlineMs;
    public final u.a_2 httpFactory;
    public final FrameRateDetector frameRateDetector;
    public w.d0_2 player;
    public v1_2 trackSwitchState;
    public final StatsPollTask syncRunnable;
    public final StatsPollTask saveRunnable;

    public Account credentials;
    // The title in flight and its server order.
    public VodSource vodSource;
    public Object serverUrls;
    public int serverIndex;
    // 0: the /timeshift/ path form, 1: the timeshift.php form; reset in [play].
    public int catchupMode;

    public long timeshiftOffsetMs;
    public boolean started;
    public long lastProgressSaveMs;
    public final PlayerEventListener playerListener;

    public long startPositionMs;

    public s1_2 videoSizeCallback;

    public VodPlayer(MainActivity activity, SurfaceView surface) {
        r3.h.e(surface, "surface");
        this.activity = activity;
        this.surface = surface;
        this.handler = new Handler(Looper.getMainLooper());
        VodIdle idle = VodIdle.INSTANCE;
        this.eventBus = new z3.c_2(idle);
        this.events = this.eventBus;
        NightAudioController nightAudio = new NightAudioController();
        nightAudio.enabled = AppSettings.settings().nightAudio();
        nightAudio.apply();
        this.loadControl = nightAudio;
        this.playbackStats = new BandwidthSample();
        this.seekCounter = new AtomicLong();
        this.dropCount = new AtomicInteger();
        TransferHook transferHook = new TransferHook(1, this);
        u.a_2 factory = new u.a_2((f4.y_2) Http.client.a());
        factory.j = "JaltaVio/0.1 (Linux;Android) ExoPlayerLib";
        factory.k = transferHook;
        this.httpFactory = factory;
        this.serverUrls = f3.s_2.h_2;
        this.frameRateDetector = new FrameRateDetector(new e4.b_2(9, this));
        this.syncRunnable = new StatsPollTask(this, 0);
        this.saveRunnable = new StatsPollTask(this, 1);
        this.playerListener = new PlayerEventListener(this);
    }

    // Buffer size in bytes: a third of the heap, kept between 24 and 64 MiB.
    public static int bufferBytes() {
        // Worked example: a 512 MiB heap gives 170 MiB, which is capped to 64 MiB; a 48 MiB heap
        // gives 16 MiB, which is raised to 24 MiB.
        return (int) r2.a_2.x(Runtime.getRuntime().maxMemory() / 3, 25165824L, 67108864L);
    }

    // Why playback keeps buffering, worked out from the recent stats; null when there's nothing to say.
    public final String currentBitrateText() {
        // Counts the samples taken in the last 5 minutes (300,000 ms); older ones still affect the
        // averages but not this count.
        long lastMs = SystemClock.elapsedRealtime();
        BandwidthSample stats = this.playbackStats;
        double bps = stats.estimateBps();
        int recent;
        if (stats.samples.isEmpty()) {
                recent = 0;
            } else {
                recent = 0;
                for (Object timestamp : stats.samples) {
                    long age = lastMs - ((Number) timestamp).longValue();
                    if (age <= 5 * 60 * 1000) {
                        int next = recent + 1;
                        // An int overflow here throws rather than wrapping to a negative count.
                        if (next < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                        recent = next;
                    }
                }
            }
        CauseKind cause;
        // Fewer than two recent samples is too little evidence, so no reason is given and the
        // method returns null.
        if (recent < 2) {
                cause = CauseKind.NONE;
            } else {
                double bpsLocal = stats.estimateBps();
                int slow;
                // TOO_SLOW needs at least 3 samples and either a delivery rate below 95% of the
                // estimate or a weightTotal under 0.9. Example: an estimate of 1,000,000 B/s with
                // a weightedSum of 900,000 is under 950,000, so the cause is TOO_SLOW. The !(x >
                // 0.0) form also sends NaN down the "not slow" branch.
                if (stats.sampleCount < 3 || (!(bpsLocal > 0.0) || !(stats.weightedSum < 0.95 * bpsLocal)) && !(stats.weightTotal < 0.9)) {
                    slow = 0;
                } else {
                    slow = 1;
                }
                cause = slow != 0 ? CauseKind.TOO_SLOW : CauseKind.DROPOUTS;
            }
        // The cases follow CauseKind's declaration order, so reordering that enum changes which
        // message is shown.
        int kind = cause.ordinal();
        String reason;
        switch (kind) {
            case 0:
                reason = null;
                break;
            case 1: {
                // Bytes per second times 8 over 1e6 gives Mbps; 1,250,000 B/s prints as "10.0
                // Mbps".
                Object[] args = {stats.weightedSum * 8 / 1e6};
                StringBuilder sb = new StringBuilder();
                sb.append("Buffering because the provider is sending this at about ");
                sb.append(String.format("%.1f Mbps", Arrays.copyOf(args, 1)));
                String need;
                if (bps > 0.0) {
                    Object[] needArgs = {bps * 8 / 1e6};
                    need = " and it needs about ".concat(String.format("%.1f Mbps", Arrays.copyOf(needArgs, 1)));
                } else {
                    need = ", slower than it plays";
                }
                sb.append(need);
                sb.append(".\nThat's the provider's server or the VPN, not the Fire Stick. Another VPN location (or none) may be faster; evenings are when servers are busiest.");
                reason = sb.toString();
                break;
            }
            case 2: {
                String mbpsBit = "";
                int i11 = stats.sampleCount;
                if (i11 >= 3 && bps > 0.0) {
                    Object[] flowArgs = {stats.weightedSum * 8 / 1e6};
                    Object[] videoArgs = {bps * 8 / 1e6};
                    mbpsBit = " (when it's flowing it's fast enough: " + String.format("%.1f Mbps", Arrays.copyOf(flowArgs, 1)) + " for a " + String.format("%.1f Mbps", Arrays.copyOf(videoArgs, 1)) + " video)";
                }
                String streak = "";
                // The streak is mentioned only after more than 3 drops, and the count passed is
                // one less than dropCount.
                if (this.dropCount.get() > 3) {
                    streak = a0.t_2.f(this.dropCount.get() - 1, " \u2013 it has dropped the connection ", " times");
                }
                reason = "Buffering because the provider's connection keeps stalling" + mbpsBit + ".\nThat's usually their server being busy" + streak + ". If you use a VPN, another location can help.";
                break;
            }
            default:
                throw new c2.c_2();
        }
        return reason;
    }

    // This title's length in ms: the catch-up window, else the player's duration, else the
    // source's hint; 0 when unknown.
    public final long knownDurationMs() {
        VodSource src = this.vodSource;
        Catchup rec = src != null ? src.catchup : null;
        if (rec != null) {
                // The window is in seconds; a 3,600 s programme gives 3,600,000 ms.
                return (rec.stopSec - rec.startSec) * 1000;
            }
        w.d0_2 pl = this.player;
        long d = pl != null ? pl.p() : -9223372036854775807L;
        // -9223372036854775807 (Long.MIN_VALUE + 1) marks an unknown duration; that value, like 0
        // or below, falls through to the hint.
        if (d != -9223372036854775807L && d > 0) {
                return d;
            }
        VodSource src2 = this.vodSource;
        return src2 != null ? src2.durationHintMs : 0L;
    }

    // Playback position in ms; on a catch-up title the timeshift offset is added.
    public final long currentPositionMs() {
        w.d0_2 pl = this.player;
        if (pl == null) {
                return 0L;
            }
        VodSource src = this.vodSource;
        Catchup rec = src != null ? src.catchup : null;
        // A catch-up stream is opened from the offset minute, so the player's own clock starts at
        // 0 there. Example: an offset of 600,000 with the player at 30,000 gives 630,000.
        return rec != null ? this.timeshiftOffsetMs + pl.k() : pl.k();
    }

    // Opens the title in flight on the current server.
    public final void applyStalePlExtM3u8Fallback() {
        try {
                // Server slot 0 is used when serverIndex is outside the order list, including when
                // the list is empty.
                Object fallbackServer = 0;
                w.d0_2 pl = this.player;
                if (pl == null) {
                        return;
                    }
                Account acct = this.credentials;
                if (acct == null) {
                        return;
                    }
                VodSource src = this.vodSource;
                if (src == null) {
                        return;
                    }
                List serversList = acct.servers;
                List list = (List) this.serverUrls;
                int i = this.serverIndex;
                Object item = fallbackServer;
                if (i >= 0 && i < list.size()) {
                        item = list.get(i);
                    }
                // A slot that doesn't map to an account server ends the open silently, with
                // nothing loaded.
                String base = (String) f3.k_2.r0(((Number) item).intValue(), serversList);
                if (base == null) {
                        return;
                    }
                // This is set before the URL is opened, so each account's agent applies to its own
                // requests.
                this.httpFactory.j = v3.j_2.l0(acct.userAgent) ? "JaltaVio/0.1 (Linux;Android) ExoPlayerLib" : acct.userAgent;
                String primary = null;
                if (src.catchup != null) {
                        Catchup rec = src.catchup;
                        long start = rec.startSec;
                        long streamId = rec.streamId;
                        // The start moves forward by the whole seconds of the offset; 600,000 ms
                        // adds 600.
                        long start2 = this.timeshiftOffsetMs / 1000 + start;
                        // The URL carries only minute precision, which is why offsets are floored
                        // to whole minutes. An unknown zone id gives GMT from TimeZone, not the
                        // device zone; only a null id uses the default.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
                        String zoneId = rec.serverTimezone;
                        TimeZone tz = zoneId != null ? TimeZone.getTimeZone(zoneId) : null;
                        if (tz == null) {
                                tz = TimeZone.getDefault();
                            }
                        sdf.setTimeZone(tz);
                        String fmt = sdf.format(new Date(start2 * 1000));
                        long total = rec.stopSec - start2;
                        // The remaining seconds are rounded up to minutes, plus 2 minutes of
                        // margin. Example: 3,000 s gives 52. A start past the stop can give 0 or
                        // less, so at least 1 minute is requested.
                        long mins = (total + 59) / 60 + 2;
                        int minutes = (int) mins;
                        int durMin = minutes > 0 ? minutes : 1;
                        if (this.catchupMode == 0) {
                                primary = base + "/timeshift/" + a0.o_2.w(acct.username) + "/" + a0.o_2.w(acct.password) + "/" + durMin + "/" + fmt + "/" + streamId + ".ts";
                            } else {
                                // URLEncoder declares a checked exception, which is why the whole
                                // body sits in a try and is rethrown through sneakyThrow.
                                primary = base + "/streaming/timeshift.php?username=" + URLEncoder.encode(acct.username, "UTF-8") + "&password=" + URLEncoder.encode(acct.password, "UTF-8") + "&stream=" + streamId + "&start=" + fmt + "&duration=" + durMin;
                            }
                    }
                String resolved = primary;
                // Only titles without catch-up use urlBuilder; if there is no builder, nothing is
                // opened.
                if (resolved == null) {
                        q3.p_2 once = src.urlBuilder;
                        if (once == null) {
                                return;
                            }
                        resolved = (String) once.g(base, acct);
                    }
                String title = src.title;
                Object sid;
                List list2 = (List) this.serverUrls;
                int i2 = this.serverIndex;
                if (i2 >= 0 && i2 < list2.size()) {
                        sid = list2.get(i2);
                    } else {
                        sid = fallbackServer;
                    }
                int catchupMode = this.catchupMode;
                int mb = bufferBytes() / 1048576;
                Log.i("VodPlayer", "open " + title + " server=" + sid + " catchupForm=" + catchupMode + " buffer=" + mb + "MB");
                // Each open gets a fresh 8 s stall deadline and clears the last-frame time, so an
                // old stall isn't blamed on the new stream.
                this.stallDeadlineMs = SystemClock.elapsedRealtime() + 8000;
                this.playbackStats.lastFrameMs = -1;
                q4.g_2.c = false;
                int _defaultId = o.b0_2.g;
                o.t_2 _itemBuilder = new o.t_2();
                s2.e0_2 _drm = s2.g0_2.i;
                s2.w0_2 _sub = s2.w0_2.l;
                List _list = Collections.EMPTY_LIST;
                s2.w0_2 _trackInfos = s2.w0_2.l;
                o.w_2 _drmSessionIdMap = new o.w_2();
                o.z_2 _mediaMetadata = o.z_2.a;
                Uri resolvedUri = resolved == null ? null : Uri.parse(resolved);
                o.y_2 _mediaInfo = resolvedUri != null ? new o.y_2(resolvedUri, null, null, _list, _trackInfos, -9223372036854775807L) : null;
                o.b0_2 _mediaItem = new o.b0_2("", new o.v_2(_itemBuilder), _mediaInfo, new o.x_2(_drmSessionIdMap), o.e0_2.C, _mediaMetadata);
                long positionMs = this.startPositionMs;
                // For catch-up the offset is already in the URL's start time, so the player starts
                // at 0; seeking to the offset as well would count it twice.
                if (src.catchup != null) {
                        positionMs = 0L;
                    }
                s2.w0_2 concatenatingSrc = s2.g0_2.n(_mediaItem);
                pl.L();
                ArrayList built = new ArrayList();
                for (int j = 0; j < concatenatingSrc.k; j++) {
                        o.b0_2 _mediaItem2 = (o.b0_2) concatenatingSrc.get(j);
                        built.add(pl.r_3.f(_mediaItem2));
                    }
                pl.L();
                pl.D(built, 0, positionMs, false);
                pl.z();
            } catch (Throwable thrown) {
                // Any failure, checked or not, is rethrown unchanged.
                throw sneakyThrow(thrown);
            }
    }

    // Builds the player on first use, then opens [src] at [startMs].
    public final void play(Account acct, VodSource src, long startMs) {
        r3.h.e(src, "src");
        StatsPollTask tick = this.saveRunnable;
        Handler h = this.handler;
        w.d0_2 pl = this.player;
        // The player is built only once; later calls reuse it and only swap the title.
        if (pl == null) {
                HashMap _overrides = new HashMap<>();
                _overrides.put(x.m_2.c.a, 144179200);
                r2.a_2.s(!false);
                // These checks mirror the durations given to the policy below (2000 ms, 5000 ms,
                // then 50000 ms for the min and max), so change both together.
                w.g_2.a(2000, 0, "bufferForPlaybackMs", "0");
                w.g_2.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
                w.g_2.a(50000, 2000, "minBufferMs", "bufferForPlaybackMs");
                w.g_2.a(50000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
                w.g_2.a(50000, 50000, "maxBufferMs", "minBufferMs");
                int _bb = bufferBytes();
                r2.a_2.s(!false);
                r2.a_2.s(!false);
                r2.a_2.s(!false);
                k0.f_2 _allocator = new k0.f_2();
                w.g_2 bufferPolicy = new w.g_2(_allocator, 50000, 50000, 50000, 50000, 2000, 2000, 5000, 5000, _bb, false, _overrides);
                w.m_2 builder = new w.m_2(this.activity, new AppRenderersFactory(this.activity));
                r2.a_2.s(!builder.z);
                builder.f = new g0.o_2(2, bufferPolicy);
                g0.q_2 mediaSourceFactory = new g0.q_2(this.httpFactory, new AppExtractorsFactory(ExtractMode.WHOLE));
                r2.a_2.s(!builder.z);
                builder.d = new g0.o_2(4, mediaSourceFactory);
                o.d_2 _attributes = new o.d_2(3);
                r2.a_2.s(!builder.z);
                builder.j = _attributes;
                builder.k = true;
                r2.a_2.s(!builder.z);
                r2.a_2.s(!builder.z);
                r2.a_2.s(!builder.z);
                builder.l = 2;
                builder.m = true;
                pl = builder.a();
                pl.G(this.surface);
                FrameRateDetector _existingListener = this.frameRateDetector;
                pl.L();
                w.g1_2 message = pl.d(pl.x);
                r2.a_2.s(!message.f);
                message.c = 7;
                r2.a_2.s(!message.f);
                message.d = _existingListener;
                message.b();
                PlayerEventListener _retryDisposable2 = this.playerListener;
                r.n_2 _analyticsListener = pl.m;
                _analyticsListener.a(_retryDisposable2);
                NightAudioController playerState = this.loadControl;
                pl.L();
                playerState.attach((Integer) pl.C.i());
                j0.k_2 _trackSelector = pl.t();
                j0.j_2 trackSelector = new j0.j_2(_trackSelector);
                // Subtitles stay off unless the "subs" preference is true; it defaults to false.
                trackSelector.h(3, !AppSettings.settings().prefs.getBoolean("subs", false));
                trackSelector.f();
                trackSelector.d();
                pl.E(new j0.k_2(trackSelector));
                this.player = pl;
                // Removing before posting keeps a single save tick, which first runs 10 s after
                // the player is built.
                h.removeCallbacks(tick);
                h.postDelayed(tick, 10000L);
            }
        // This must run before vodSource and credentials are replaced, so the outgoing title's
        // position is stored under its own key.
        saveProgress(false);
        this.credentials = acct;
        this.vodSource = src;
        this.startPositionMs = startMs;
        this.started = false;
        // Every new title tries the /timeshift/ path form first.
        this.catchupMode = 0;
        this.serverUrls = AppSettings.sync().serversFor(acct).order.c();
        this.serverIndex = 0;
        FrameRateDetector detector = this.frameRateDetector;
        // The detector is reset so the new title's frame rate is measured afresh.
        detector.sampleCount = 0;
        detector.lastTimestampUs = -1;
        detector.detected = false;
        this.eventBus.d(new VodLoading());
        if (src.catchup != null) {
                long block = 60000;
                // The start is floored to a whole minute to match the URL's precision: 754,321 ms
                // becomes 720,000. For other titles the old offset stays but is never read.
                this.timeshiftOffsetMs = (startMs / block) * block;
            }
        BandwidthSample stats = this.playbackStats;
        // The stats are cleared so the buffering reasons only reflect the new title.
        stats.startMs = 0;
        stats.lastUpdateMs = 0;
        stats.lastFrameMs = -1;
        stats.weightedSum = 0;
        stats.weightTotal = 0;
        stats.sampleCount = 0;
        stats.samples.clear();
        stats.eventCount = 0;
        this.dropCount.set(0);
        // Pause a running guide update while the title plays.
        SyncManager sync = AppSettings.sync();
        // This flag stays true while a title is loaded; release sets it back to false.
        sync.updates = true;
        x3.c1_2 guideJob = sync.guideJob;
        if (guideJob != null && guideJob.a()) {
                Log.i("SyncManager", "pausing the update while a film plays");
                sync.needsRefresh = true;
                x3.c1_2 runningJob = sync.guideJob;
                if (runningJob != null) {
                        runningJob.t(null);
                    }
            }
        this.handler.removeCallbacks(this.syncRunnable);
        this.handler.postDelayed(this.syncRunnable, 1000L);
        pl.L();
        pl.I(1, true);
        // The title is opened last, once every per-title field has been reset.
        applyStalePlExtM3u8Fallback();
    }

    // Saves the resume point, stops the ticks and releases the player.
    public final void release() {
        // Zeroing the last save time lets the 1.5 s throttle pass, so the final position is always
        // attempted.
        this.lastProgressSaveMs = 0;
        // This has to run before the player is cleared, because saveProgress does nothing without
        // a player.
        saveProgress(true);
        this.handler.removeCallbacks(this.saveRunnable);
        this.handler.removeCallbacks(this.syncRunnable);
        this.loadControl.release();
        w.d0_2 exo = this.player;
        if (exo != null) {
                exo.A();
            }
        this.player = null;
        this.eventBus.d(VodIdle.INSTANCE);
        AppSettings.sync().updates = false;
    }

    // Stores the watch position, at most every 1.5 s and only past the first 5 s; [now] saves
    // on this thread instead of launching a job.
    public final void saveProgress(boolean now) {
        VodSource src = this.vodSource;
        if (src == null) {
                return;
            }
        String key = src.key;
        if (key == null) {
                return;
            }
        Account acct = this.credentials;
        // Nothing is saved until started is true, so a title that never began playing doesn't
        // overwrite its stored position.
        if (acct != null && this.player != null && this.started) {
                long positionMs = currentPositionMs();
                // Example: a position of 4,000 ms is never stored, and two calls 1,000 ms apart
                // store only the first.
                if (positionMs >= 5000L && SystemClock.elapsedRealtime() - this.lastProgressSaveMs >= 1500L) {
                        this.lastProgressSaveMs = SystemClock.elapsedRealtime();
                        long knownMs = knownDurationMs();
                        Long durationMs = knownMs;
                        // An unknown length is passed as null rather than 0.
                        if (knownMs <= 0L) {
                                durationMs = null;
                            }
                        if (durationMs == null) {
                                long hintMs = src.durationHintMs;
                                durationMs = hintMs;
                                if (hintMs <= 0L) {
                                        durationMs = null;
                                    }
                            }
                        WatchlistProgressTask rec = new WatchlistProgressTask(durationMs, acct, key, positionMs, src);
                        if (now) {
                                // On the immediate path a failed save is logged and dropped, so
                                // release still completes.
                                try {
                                        rec.save();
                                        return;
                                    } catch (Exception _e) {
                                        Log.w("VodPlayer", "save progress", _e);
                                        return;
                                    }
                            }
                        b4.c_2 appScope = AppSettings.scope;
                        d4.e_2 defaultDispatcher = x3.h0_2.a;
                        x3.x_2.l(appScope, d4.d_2.j, new RemoteJob(rec, null, 1), 2);
                    }
            }
    }

    // Seeks within the known length; a catch-up title is reopened from the new minute.
    public final void seekTo(long positionMs) {
        w.d0_2 pl = this.player;
        if (pl == null) {
                return;
            }
        long knownMs = knownDurationMs();
        long target;
        if (knownMs > 0L) {
                // The target is kept at least 2 s before the end. Example: with a known length of
                // 600,000, a request for 700,000 becomes 598,000, and a negative request becomes
                // 0.
                target = r2.a_2.x(positionMs, 0L, Math.max(0L, knownMs - 2000));
            } else {
                target = Math.max(0L, positionMs);
            }
        VodSource src = this.vodSource;
        if ((src != null ? src.catchup : null) != null) {
                long block = 60000;
                // A catch-up title can't seek inside its stream; it is reopened from the floored
                // minute and the player is not sought.
                this.timeshiftOffsetMs = target / block * block;
                VodLoading loading = new VodLoading();
                this.eventBus.d(loading);
                applyStalePlExtM3u8Fallback();
                return;
            }
        // An in-stream seek gets the same fresh stall deadline as a new open.
        this.stallDeadlineMs = SystemClock.elapsedRealtime() + 8000;
        this.playbackStats.lastFrameMs = -1L;
        pl.b(pl.i(), target);
    }

    // Pauses (saving progress) or resumes playback.
    public final void togglePause() {
        w.d0_2 pl = this.player;
        if (pl == null) {
                return;
            }
        // Progress is saved on pause only; resuming doesn't need a save.
        if (pl.q()) {
                pl.L();
                pl.I(1, false);
                saveProgress(false);
                return;
            }
        pl.L();
        pl.I(1, true);
    }

    // Rethrows a checked exception (URLEncoder's) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
