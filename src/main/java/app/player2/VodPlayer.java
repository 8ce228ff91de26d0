/*
 * Plays one on-demand or catch-up title at a time on a single ExoPlayer, which play builds on
 * first use and release frees. play stores the account, source and start point, resets the server
 * order, frame-rate detector, bandwidth stats and drop count, and pauses a running guide update.
 * It then opens the stream through applyStalePlExtM3u8Fallback, which takes the server base at
 * serverIndex and builds either a timeshift URL or the source's own URL. Catch-up positions are
 * timeshiftOffsetMs plus the player position, so seekTo reopens them from a whole minute. Progress
 * goes through the throttled saveProgress, and state changes go out on eventBus.
 */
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

import app.net.Services;
import app.network.AppSettings;
import app.storage.WatchlistProgressTask;
import app.sync.RemoteJob;
import app.sync.SyncManager;
import app.xtream.Account;
import app.guide.VideoSizeCallback;
import app.guide.MainActivityHandler;

// Player for VOD titles: films, series episodes and catch-up recordings.
public final class VodPlayer {

    public final MainActivity activity;

    public final SurfaceView surface;

    public final Handler handler;

    /**
     * Starts at VodIdle. play and catch-up seeks set a LoadingState, and release returns it to
     * VodIdle; events is the same flow object.
     */
    public final kotlinx.coroutines.flow.MutableStateFlow eventBus;
    public final kotlinx.coroutines.flow.MutableStateFlow events;

    /**
     * Night-audio controller: enabled from settings at construction, given the player's audio
     * session when the player is built, and released in release.
     */
    public final NightAudioController loadControl;
    /**
     * play resets it field by field, so every view of these stats starts from zero for each title.
     */
    public final BandwidthSample playbackStats;
    /** The same stats under the name the info panel reads (MenuActionHandler). */
    public final BandwidthSample bandwidth;
    /** The same stats under the name the stats poll reads. */
    public final BandwidthSample throughputTracker;
    public MainActivityHandler bufferingHandler;
    public final AtomicLong seekCounter;
    /**
     * play sets it to 0. currentBitrateText mentions drops only when it is above 3.
     */
    public final AtomicInteger dropCount;
    /** The connections opened for this title (dropCount): the info panel reads reconnects from it. */
    public final AtomicInteger connectAttempts;
    /** The last playback error of this title, for the info panel; null when it has had none. */
    public String lastErrorText;
    /**
     * Set to now plus 8 s on every open and on every seek that is not a catch-up seek.
     */
    public long stallDeadlineMs;
    /**
     * One HTTP source factory serves every open. Its user agent is set again from the current
     * account before each open.
     */
    public final androidx.media3.datasource.okhttp.OkHttpDataSource.Factory httpFactory;
    public final FrameRateDetector frameRateDetector;
    public androidx.media3.exoplayer.ExoPlayer player;
    public MainActivityHandler trackSwitchState;
    /** The subtitle cue handler (trackSwitchState), as the VOD track menu (TrackSelectionHandler) names it. */
    public MainActivityHandler getSourceFactory() { return trackSwitchState; }
    /**
     * Mode 0 is posted 1 s after each play and mode 1 is posted 10 s after the player is built;
     * release removes both.
     */
    public final StatsPollTask syncRunnable;
    public final StatsPollTask saveRunnable;

    public Account credentials;
    // The title in flight and its server order.
    public VodSource vodSource;
    /**
     * Holds server slots, not URLs. The entry at serverIndex is read as a Number and used as an
     * index into the account's servers list.
     */
    public Object serverUrls;
    /**
     * play sets it to 0. An index outside serverUrls falls back to slot 0.
     */
    public int serverIndex;
    // 0: the /timeshift/ path form, 1: the timeshift.php form; reset in [play].
    public int catchupMode;

    /**
     * For catch-up, the whole-minute offset from the recording start at which the current stream
     * begins. The position shown is this offset plus the player position.
     */
    public long timeshiftOffsetMs;
    /**
     * play and release clear it, and saveProgress stores nothing until it is true.
     */
    public boolean started;
    /**
     * Elapsed-realtime value of the last accepted save. release zeroes it so its final save is not
     * throttled.
     */
    public long lastProgressSaveMs;
    public final PlayerEventListener playerListener;

    /**
     * Start point for every open of a non-catch-up title; catch-up opens always start the stream
     * at 0.
     */
    public long startPositionMs;

    public VideoSizeCallback videoSizeCallback;

    public VodPlayer(MainActivity activity, SurfaceView surface) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surface, "surface");
        this.activity = activity;
        this.surface = surface;
        // Bound to the main looper, so every post and delayed tick below runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        VodIdle idle = VodIdle.INSTANCE;
        this.eventBus = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(idle);
        this.events = this.eventBus;
        NightAudioController nightAudio = new NightAudioController();
        // The setting is read once per VodPlayer; a later change does not reach this controller
        // from here.
        nightAudio.enabled = AppSettings.settings().nightAudio();
        nightAudio.apply();
        this.loadControl = nightAudio;
        this.playbackStats = new BandwidthSample();
        this.seekCounter = new AtomicLong();
        this.dropCount = new AtomicInteger();
        this.connectAttempts = this.dropCount;
        TransferStatsListener transferHook = new TransferStatsListener(1, this);
        androidx.media3.datasource.okhttp.OkHttpDataSource.Factory factory = new androidx.media3.datasource.okhttp.OkHttpDataSource.Factory(Services.tertiaryLazy.getValue());
        factory.setUserAgent("JaltaVio/0.1 (Linux;Android) ExoPlayerLib");
        factory.setTransferListener(transferHook);
        this.httpFactory = factory;
        this.serverUrls = kotlin.collections.CollectionsKt.emptyList();
        // The detector's callback is posted as a ScheduledUpdate to the main-looper handler, so
        // the update runs on the main thread whichever thread the detector calls from.
        this.frameRateDetector = new FrameRateDetector(rate -> { this.handler.post(new ScheduledUpdate(this, (Float) rate, 1)); return kotlin.Unit.INSTANCE; });
        this.syncRunnable = new StatsPollTask(this, 0);
        this.saveRunnable = new StatsPollTask(this, 1);
        this.playerListener = new PlayerEventListener(this);
        this.bandwidth = this.playbackStats;
        this.throughputTracker = this.playbackStats;
    }

    // Buffer size in bytes: a third of the heap, kept between 24 and 64 MiB.
    public static int bufferBytes() {
        // Example: a 192 MiB heap gives 64 MiB; a 48 MiB heap gives 16 MiB, raised to 24 MiB; a
        // 512 MiB heap gives about 170 MiB, lowered to 64 MiB.
        return (int) kotlin.ranges.RangesKt.coerceIn(Runtime.getRuntime().maxMemory() / 3, 25165824L, 67108864L);
    }

    // Why playback keeps buffering, worked out from the recent stats; null when there's nothing to say.
    public final String currentBitrateText() {
        long lastMs = SystemClock.elapsedRealtime();
        BandwidthSample stats = this.playbackStats;
        double bps = stats.estimateBps();
        int recent;
        if (stats.samples.isEmpty()) {
                recent = 0;
            } else {
                recent = 0;
                // samples holds timestamps. Only those no older than 300000 ms (5 minutes) before
                // lastMs count toward recent.
                for (Object timestamp : stats.samples) {
                    long age = lastMs - ((Number) timestamp).longValue();
                    if (age <= 5 * 60 * 1000) {
                        int next = recent + 1;
                        if (next < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                        recent = next;
                    }
                }
            }
        SyncLevel cause;
        // With fewer than two recent samples there is too little to explain, so no message is
        // given.
        if (recent < 2) {
                cause = SyncLevel.NONE;
            } else {
                double bpsLocal = stats.estimateBps();
                int slow;
                // Slow (TOO_SLOW) needs at least three samples and then either weightedSum below
                // 95% of the estimate or weightTotal below 0.9. Example: an estimate of 1000000
                // with weightedSum 900000 is slow, since 900000 < 950000.
                if (stats.sampleCount < 3 || (!(bpsLocal > 0.0) || !(stats.weightedSum < 0.95 * bpsLocal)) && !(stats.weightTotal < 0.9)) {
                    slow = 0;
                } else {
                    slow = 1;
                }
                cause = slow != 0 ? SyncLevel.TOO_SLOW : SyncLevel.DROPOUTS;
            }
        // The cases follow SyncLevel's declaration order, so reordering that enum changes which
        // message is shown.
        int kind = cause.ordinal();
        String reason;
        switch (kind) {
            case 0:
                reason = null;
                break;
            case 1: {
                // ×8/1e6 turns the value into Mbps as bytes per second: for example, 750000 prints
                // as 6.0 Mbps.
                Object[] args = {stats.weightedSum * 8 / 1e6};
                StringBuilder sb = new StringBuilder();
                sb.append("Buffering because the provider is sending this at about ");
                sb.append(String.format("%.1f Mbps", Arrays.copyOf(args, 1)));
                String need;
                // With no positive estimate, the message only says the rate is below what playback
                // needs.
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
                // Both speeds are added only with at least three samples and a positive estimate.
                if (i11 >= 3 && bps > 0.0) {
                    Object[] flowArgs = {stats.weightedSum * 8 / 1e6};
                    Object[] videoArgs = {bps * 8 / 1e6};
                    mbpsBit = " (when it's flowing it's fast enough: " + String.format("%.1f Mbps", Arrays.copyOf(flowArgs, 1)) + " for a " + String.format("%.1f Mbps", Arrays.copyOf(videoArgs, 1)) + " video)";
                }
                String streak = "";
                // Shown as one less than the counter, so a count of 5 reads "4 times".
                if (this.dropCount.get() > 3) {
                    streak = " \u2013 it has dropped the connection " + (this.dropCount.get() - 1) + " times";
                }
                reason = "Buffering because the provider's connection keeps stalling" + mbpsBit + ".\nThat's usually their server being busy" + streak + ". If you use a VPN, another location can help.";
                break;
            }
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return reason;
    }

    // This title's length in ms: the catch-up window, else the player's duration, else the
    // source's hint; 0 when unknown.
    public final long knownDurationMs() {
        VodSource src = this.vodSource;
        Catchup rec = src != null ? src.catchup : null;
        if (rec != null) {
                // Example: startSec 3600 and stopSec 7200 give 3600000 ms. This matches
                // currentPositionMs, which also counts from the window start.
                return (rec.stopSec - rec.startSec) * 1000;
            }
        androidx.media3.exoplayer.ExoPlayer pl = this.player;
        // With no player, or a duration that is unset or not positive, the source's hint is used.
        long d = pl != null ? pl.getDuration() : -9223372036854775807L;
        if (d != -9223372036854775807L && d > 0) {
                return d;
            }
        VodSource src2 = this.vodSource;
        return src2 != null ? src2.durationHintMs : 0L;
    }

    public static int bufferMemoryBytes() {
        return bufferBytes();
    }

    /** Opens the title again from startPositionMs (applyStalePlExtM3u8Fallback). */
    public final void openStream() {
        applyStalePlExtM3u8Fallback();
    }

    public final String lastError() {
        return this.lastErrorText;
    }

    public final long getDurationMs() {
        return knownDurationMs();
    }

    public final long getPositionMs() {
        return currentPositionMs();
    }

    // Playback position in ms; on a catch-up title the timeshift offset is added.
    public final long currentPositionMs() {
        androidx.media3.exoplayer.ExoPlayer pl = this.player;
        if (pl == null) {
                return 0L;
            }
        VodSource src = this.vodSource;
        Catchup rec = src != null ? src.catchup : null;
        // Example: an offset of 1200000 plus a player position of 30000 gives 1230000.
        return rec != null ? this.timeshiftOffsetMs + pl.getCurrentPosition() : pl.getCurrentPosition();
    }

    // Opens the title in flight on the current server.
    public final void applyStalePlExtM3u8Fallback() {
        try {
                // Slot 0 is used when serverIndex is outside serverUrls, as when serverUrls is
                // still the empty list.
                Object fallbackServer = 0;
                androidx.media3.exoplayer.ExoPlayer pl = this.player;
                // Nothing opens until play has built the player and set the account and source.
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
                // getOrNull gives null for a slot past the account's server list, and then nothing
                // is opened.
                String base = (String) kotlin.collections.CollectionsKt.getOrNull(serversList, ((Number) item).intValue());
                if (base == null) {
                        return;
                    }
                // A blank account user agent keeps the app's default.
                this.httpFactory.setUserAgent(kotlin.text.StringsKt.isBlank(acct.userAgent) ? "JaltaVio/0.1 (Linux;Android) ExoPlayerLib" : acct.userAgent);
                String primary = null;
                if (src.catchup != null) {
                        Catchup rec = src.catchup;
                        long start = rec.startSec;
                        long streamId = rec.streamId;
                        // The epoch second this stream begins at: the recording start plus the
                        // whole-minute offset.
                        long start2 = this.timeshiftOffsetMs / 1000 + start;
                        // The start is written to the minute in the server's zone. Because
                        // TimeZone.getTimeZone returns GMT for an unknown ID, the device zone is
                        // used only when serverTimezone is null.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
                        String zoneId = rec.serverTimezone;
                        TimeZone tz = zoneId != null ? TimeZone.getTimeZone(zoneId) : null;
                        if (tz == null) {
                                tz = TimeZone.getDefault();
                            }
                        sdf.setTimeZone(tz);
                        String fmt = sdf.format(new Date(start2 * 1000));
                        long total = rec.stopSec - start2;
                        // Minutes left, rounded up, plus 2: 3601 s left gives 61 + 2 = 63. A
                        // window already past, such as -200 s, gives 0, which becomes 1.
                        long mins = (total + 59) / 60 + 2;
                        int minutes = (int) mins;
                        int durMin = minutes > 0 ? minutes : 1;
                        // Mode 0 puts the credentials in the path with Uri.encode. The other mode
                        // sends them as query parameters through URLEncoder, whose checked
                        // exception is why the body sits in try.
                        if (this.catchupMode == 0) {
                                primary = base + "/timeshift/" + Uri.encode(acct.username) + "/" + Uri.encode(acct.password) + "/" + durMin + "/" + fmt + "/" + streamId + ".ts";
                            } else {
                                primary = base + "/streaming/timeshift.php?username=" + URLEncoder.encode(acct.username, "UTF-8") + "&password=" + URLEncoder.encode(acct.password, "UTF-8") + "&stream=" + streamId + "&start=" + fmt + "&duration=" + durMin;
                            }
                    }
                String resolved = primary;
                if (resolved == null) {
                        // Titles without catch-up use the source's builder; with no builder,
                        // nothing opens.
                        kotlin.jvm.functions.Function2 once = src.urlBuilder;
                        if (once == null) {
                                return;
                            }
                        resolved = (String) once.invoke(base, acct);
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
                // Opens and ordinary seeks both reset the stall deadline and clear lastSampleMs.
                this.stallDeadlineMs = SystemClock.elapsedRealtime() + 8000;
                this.playbackStats.lastSampleMs = -1;
                Uri resolvedUri = resolved == null ? null : Uri.parse(resolved);
                androidx.media3.common.MediaItem _mediaItem = new androidx.media3.common.MediaItem.Builder().setUri(resolvedUri).build();
                long positionMs = this.startPositionMs;
                // A catch-up stream already begins at the offset minute, so it opens at 0 and
                // seekTo seeks within it.
                if (src.catchup != null) {
                        positionMs = 0L;
                    }
                // setMediaItem replaces whatever was loaded, and prepare starts loading.
                // playWhenReady, set in play, starts playback once it is ready.
                pl.setMediaItem(_mediaItem, positionMs);
                pl.prepare();
            } catch (Throwable thrown) {
                // The exception is rethrown as is, so callers see URLEncoder's exception
                // unwrapped.
                throw sneakyThrow(thrown);
            }
    }

    // Builds the player on first use, then opens [src] at [startMs].
    public final void play(Account acct, VodSource src, long startMs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(src, "src");
        StatsPollTask tick = this.saveRunnable;
        Handler h = this.handler;
        androidx.media3.exoplayer.ExoPlayer pl = this.player;
        if (pl == null) {
                // These durations must be in order (playback <= min <= max), so change them together.
                int _bb = bufferBytes();
                // Keeps up to 50 s buffered (min and max are both 50000), starts after 2 s, and
                // resumes after 5 s following a rebuffer. With time priority off, the bufferBytes
                // target can stop loading before 50 s.
                androidx.media3.exoplayer.DefaultLoadControl bufferPolicy = new androidx.media3.exoplayer.DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 2000, 5000).setTargetBufferBytes(_bb).setPrioritizeTimeOverSizeThresholds(false).build();
                androidx.media3.exoplayer.ExoPlayer.Builder builder = new androidx.media3.exoplayer.ExoPlayer.Builder(this.activity);
                builder.setLoadControl(bufferPolicy);
                androidx.media3.exoplayer.source.DefaultMediaSourceFactory mediaSourceFactory = new androidx.media3.exoplayer.source.DefaultMediaSourceFactory(this.httpFactory, new androidx.media3.extractor.DefaultExtractorsFactory());
                builder.setMediaSourceFactory(mediaSourceFactory);
                androidx.media3.common.AudioAttributes _attributes = new androidx.media3.common.AudioAttributes.Builder().setContentType(3).build();
                // true lets the player handle audio focus for these attributes.
                builder.setAudioAttributes(_attributes, true);
                builder.setVideoScalingMode(2);
                // Pauses playback when the system reports audio becoming noisy.
                builder.setHandleAudioBecomingNoisy(true);
                pl = builder.build();
                pl.setVideoSurfaceView(this.surface);
                FrameRateDetector _existingListener = this.frameRateDetector;
                pl.setVideoFrameMetadataListener(_existingListener);
                PlayerEventListener _retryDisposable2 = this.playerListener;
                pl.addListener(_retryDisposable2);
                NightAudioController playerState = this.loadControl;
                playerState.setStrength(pl.getAudioSessionId());
                androidx.media3.common.TrackSelectionParameters.Builder trackSelector = pl.getTrackSelectionParameters().buildUpon();
                // Track type 3 stays disabled unless the "subs" preference is true; this is read
                // only when the player is built.
                trackSelector.setTrackTypeDisabled(3, !AppSettings.settings().prefs.getBoolean("subs", false));
                pl.setTrackSelectionParameters(trackSelector.build());
                this.player = pl;
                // Removing the tick first keeps the 10 s tick from being queued twice.
                h.removeCallbacks(tick);
                h.postDelayed(tick, 10000L);
            }
        // Saves the progress of the title still in flight before its fields are overwritten below.
        saveProgress(false);
        this.credentials = acct;
        this.vodSource = src;
        this.startPositionMs = startMs;
        this.started = false;
        this.lastErrorText = null;
        this.catchupMode = 0;
        // The server order comes from the account's sync state; serverIndex 0 picks its first
        // entry.
        this.serverUrls = AppSettings.syncManager().stateFor(acct).getServerRotation().orderedServers();
        this.serverIndex = 0;
        // Without this reset, detection would stay finished and the new title's frame rate would
        // never be measured.
        FrameRateDetector detector = this.frameRateDetector;
        detector.sampleCount = 0;
        detector.lastTimestampUs = -1;
        detector.detected = false;
        this.eventBus.setValue(new LoadingState());
        if (src.catchup != null) {
                long block = 60000;
                // Takes whole minutes of the start point: 125000 ms gives 120000, and the
                // remaining 5 s are not sought here.
                this.timeshiftOffsetMs = (startMs / block) * block;
            }
        // The stats and the drop count start from zero for each title, so the buffering messages
        // reflect this title only.
        BandwidthSample stats = this.playbackStats;
        stats.pendingMs = 0;
        stats.pendingBytes = 0;
        stats.lastSampleMs = -1;
        stats.weightedSum = 0;
        stats.weightTotal = 0;
        stats.sampleCount = 0;
        stats.samples.clear();
        stats.rebufferCount = 0;
        this.dropCount.set(0);
        // Pause a running guide update while the title plays.
        SyncManager sync = AppSettings.sync();
        // Set true here and back to false in release.
        sync.setSyncing(true);
        kotlinx.coroutines.Job guideJob = sync.getGuideJob();
        if (guideJob != null && guideJob.isActive()) {
                Log.i("SyncManager", "pausing the update while a film plays");
                // The running update is flagged with setNeedsRefresh(true) before it is cancelled.
                sync.setNeedsRefresh(true);
                kotlinx.coroutines.Job runningJob = sync.getGuideJob();
                if (runningJob != null) {
                        runningJob.cancel(null);
                    }
            }
        this.handler.removeCallbacks(this.syncRunnable);
        // Removing the task first keeps a second copy of the 1 s task from being queued.
        this.handler.postDelayed(this.syncRunnable, 1000L);
        // Set before opening, so the stream starts as soon as it is ready.
        pl.setPlayWhenReady(true);
        applyStalePlExtM3u8Fallback();
    }

    // Saves the resume point, stops the ticks and releases the player.
    public final void release() {
        // Runs before the player is released, because saveProgress needs the player to read the
        // position. now = true saves on this thread.
        this.lastProgressSaveMs = 0;
        saveProgress(true);
        this.handler.removeCallbacks(this.saveRunnable);
        this.handler.removeCallbacks(this.syncRunnable);
        this.loadControl.release();
        androidx.media3.exoplayer.ExoPlayer exo = this.player;
        if (exo != null) {
                exo.release();
            }
        this.player = null;
        this.started = false;
        this.eventBus.setValue(VodIdle.INSTANCE);
        // Undoes the setSyncing(true) from play.
        AppSettings.syncManager().setSyncing(false);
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
        // Nothing is saved without an account and a player, or before started is set.
        if (acct != null && this.player != null && this.started) {
                long positionMs = currentPositionMs();
                // Example: after a save at 10000 ms elapsed, a call at 11000 is skipped and a call
                // at 11500 passes.
                if (positionMs >= 5000L && SystemClock.elapsedRealtime() - this.lastProgressSaveMs >= 1500L) {
                        this.lastProgressSaveMs = SystemClock.elapsedRealtime();
                        // The length is taken from knownDurationMs, then the hint; it is null when
                        // neither is positive.
                        long knownMs = knownDurationMs();
                        Long durationMs = knownMs;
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
                        // now saves synchronously and only logs a failure. Otherwise RemoteJob
                        // runs the save on the IO dispatcher in the AppSettings.profiles scope.
                        if (now) {
                                try {
                                        rec.save();
                                        return;
                                    } catch (Exception _e) {
                                        Log.w("VodPlayer", "save progress", _e);
                                        return;
                                    }
                            }
                        kotlinx.coroutines.CoroutineScope appScope = AppSettings.profiles;
                        kotlinx.coroutines.BuildersKt.launch(appScope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new RemoteJob(rec, null, 1));
                    }
            }
    }

    // Seeks within the known length; a catch-up title is reopened from the new minute.
    public final void seekTo(long positionMs) {
        androidx.media3.exoplayer.ExoPlayer pl = this.player;
        if (pl == null) {
                return;
            }
        long knownMs = knownDurationMs();
        long target;
        if (knownMs > 0L) {
                // Example: a length of 3600000 clamps the target to 0..3598000, so a seek never
                // lands in the last 2 s; a length of 1000 gives an upper bound of 0.
                target = kotlin.ranges.RangesKt.coerceIn(positionMs, 0L, Math.max(0L, knownMs - 2000));
            } else {
                target = Math.max(0L, positionMs);
            }
        VodSource src = this.vodSource;
        if ((src != null ? src.catchup : null) != null) {
                long block = 60000;
                // A catch-up title can't seek inside its stream; it is reopened from the floored
                // minute (the URL's precision), and the new stream is sought on to the target.
                this.timeshiftOffsetMs = target / block * block;
                LoadingState loading = new LoadingState();
                this.eventBus.setValue(loading);
                applyStalePlExtM3u8Fallback();
                // Example: a target of 125000 sets the offset to 120000, then seeks to 5000 in the
                // reopened stream.
                pl.seekTo(target - this.timeshiftOffsetMs);
                return;
            }
        // Ordinary seeks reset the stall deadline and the stats sample time, as an open does.
        this.stallDeadlineMs = SystemClock.elapsedRealtime() + 8000;
        this.playbackStats.lastSampleMs = -1L;
        pl.seekTo(target);
    }

    // Pauses (saving progress) or resumes playback.
    public final void togglePause() {
        androidx.media3.exoplayer.ExoPlayer pl = this.player;
        if (pl == null) {
                return;
            }
        if (pl.getPlayWhenReady()) {
                pl.setPlayWhenReady(false);
                // Only pausing saves progress; resuming does not.
                saveProgress(false);
                return;
            }
        pl.setPlayWhenReady(true);
    }

    // Rethrows a checked exception (URLEncoder's) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
