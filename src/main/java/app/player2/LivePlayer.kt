package app.player2

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import androidx.media3.extractor.DefaultExtractorsFactory
import app.catalog.ChannelDao
import app.catalog.ChannelItem
import app.catalog.ChannelRecord
import app.guide.MainActivityHandler
import app.guide.VideoSizeCallback
import app.net.Services
import app.network.AppSettings
import app.profile.ProfileStore
import app.storage.StreamHealth
import app.xtream.Account
import app.xtream.XtreamClient
import com.jaltavio.app.ui.MainActivity
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The live TV engine. A channel's streams are loaded ([play]), a [VariantSelector] orders its
 * variants and servers, and each [PlaybackAttempt] is played through ExoPlayer. Errors
 * ([onError]) move to the next server or variant, or retry; when none is left the channel fails
 * with an explanation. PlaybackRunnable kind 4 watches the running stream once a second.
 */
class LivePlayer(@JvmField val activity: MainActivity, @JvmField val surface: SurfaceView) {

    /** Errors counted since the stream last played steadily (the watchdog zeroes [count]). */
    class ErrorWindow {
        @JvmField var count = 0

        fun reset() {
            count = 0
        }
    }

    companion object {
        private const val TAG = "LivePlayer"
        private const val DEFAULT_USER_AGENT = "JaltaVio/0.1 (Linux;Android) ExoPlayerLib"

        /** Retries of the same attempt before it counts as a failed server. */
        const val MAX_RETRIES = 3

        /** Errors in a row after which the channel is given up. */
        const val MAX_ERRORS = 12

        /** Picture repairs (replays) before stutter is no longer acted on. */
        const val MAX_RECOVERIES = 3

        /** Token of every delayed action of the player, so one call can drop them all. */
        @JvmField
        val handlerToken = Any()

        /** The client profiles to try for an account: its own settings first, then the usual alternatives. */
        @JvmStatic
        fun buildAlternatives(account: Account): List<ClientProfile> {
            val own = ClientProfile(account.userAgent?.ifBlank { null }, account.liveFormat?.ifBlank { null } ?: "ts", "saved", emptyMap<String, String>(), 0)
            val options = arrayListOf(own)
            for (candidate in listOf(
                ClientProfile(DEFAULT_USER_AGENT, "ts", "ts", emptyMap<String, String>(), 0),
                ClientProfile(DEFAULT_USER_AGENT, "m3u8", "hls", emptyMap<String, String>(), 0),
                ClientProfile("VLC/3.0.20 LibVLC/3.0.20", "ts", "vlc", emptyMap<String, String>(), 0)
            )) {
                if (options.none { it.userAgent == candidate.userAgent && it.format == candidate.format }) {
                    options.add(candidate)
                }
            }
            return options
        }

        /** The watchdog saw the picture stall while the sound plays: replay the stream, a few times. */
        @JvmStatic
        fun onPlaybackStalled(player: LivePlayer, type: StutterType) {
            val channel = player.currentChannel ?: return
            val attempt = player.sourceList?.currentSelection() ?: return
            player.messageLog.add(type.description)
            player.recoveryCount++
            if (player.recoveryCount > MAX_RECOVERIES) {
                Log.w(TAG, "${channel.name}: ${type.description} – giving up repairing it")
                player.freezeGaveUp = true
                return
            }
            Log.w(TAG, "${channel.name}: ${type.description} – replaying")
            player.uiEvents.value = StartingState(channel, type.description)
            player.startPlayback(attempt)
        }
    }

    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var signInJob: Job? = null

    /** Counts channel requests; results and delayed actions of an older request are dropped. */
    @JvmField var requestGeneration = 0

    // What plays.
    @JvmField var currentChannel: ChannelRecord? = null
    /** The channel that plays (currentChannel), as the overlay's group stepper (showGuideFor) names it. */
    val position: ChannelRecord? get() = currentChannel
    @JvmField var currentAccount: Account? = null
    @JvmField var playlistSource: XtreamClient? = null
    @JvmField var playlistUrls: Map<Long, String> = emptyMap()
    @JvmField var sourceList: VariantSelector? = null
    var variantSelector: VariantSelector?
        get() = sourceList
        set(value) { sourceList = value }
    @JvmField var currentRequest: StreamRequest? = null
    @JvmField val uiEvents = MutableStateFlow<PlayerState>(Idle.instance)
    /** The player state the screens follow (uiEvents). */
    @JvmField val state = uiEvents
    /** The health of each stream of the channel, by stream id. */
    @JvmField var variantInfo: Map<Long, StreamHealth> = emptyMap()
    var healthByStream: Map<Long, StreamHealth>
        get() = variantInfo
        set(value) { variantInfo = value }
    @JvmField val modeByStream = HashMap<Long, SplitMode>()
    @JvmField val formatByStream = HashMap<Long, String>()
    @JvmField var player: ExoPlayer? = null
    @JvmField var playMode = SplitMode.WHOLE
    @JvmField var variantIndex = 0
    @JvmField var alternatives: List<ClientProfile> = emptyList()

    // Counters of the stream.
    @JvmField val sessionSeq = AtomicLong()
    @JvmField val byteCounter = AtomicLong()
    @JvmField var baseCount = 0L
    /** [sessionSeq] when the stream's link was tried: stream info counts the frames shown from there. */
    @JvmField var baseFrames = 0L
    @JvmField var stallCount = 0L
    @JvmField var decoderName = ""
    @JvmField val bufferStats = StallTracker()
    @JvmField val stallWatch = bufferStats
    @JvmField val errorWindow = ErrorWindow()
    @JvmField val playbackStats = NightAudioController()

    // Listeners the screens set.
    @JvmField var retryLoader: VideoFrameMetadataListener? = null
    @JvmField var auxListener: MainActivityHandler? = null
    @JvmField var accountListener: MainActivityHandler? = null
    @JvmField var hintListener: MainActivityHandler? = null
    @JvmField var settings: VideoSizeCallback? = null

    // Timing and flags of the stream in flight.
    @JvmField var lastEventTime = 0L
    @JvmField var lastSeq = -1
    @JvmField var networkDown = false
    @JvmField var backOff = false
    @JvmField var lastError: String? = null
    @JvmField var firstFrameShown = false
    @JvmField var linkSaved = false
    @JvmField var retryCount = 0
    @JvmField var reconnectCount = 0
    @JvmField var recoveryCount = 0
    @JvmField var m3uSource = false
    @JvmField var lastBytes = 0L
    @JvmField var startedAt = 0L
    @JvmField var playedMs = 0L
    @JvmField var stalledSince = 0L
    @JvmField var lastPlayTime = 0L
    @JvmField var loadingNewSource = false
    @JvmField var freezeGaveUp = false
    @JvmField var rebuffering = false
    @JvmField var lastPositionMs = -1L
    @JvmField var seekCount = 0
    /** A retry of a failed link is queued ([onError]) and has not started yet ([startPlayback]). */
    @JvmField var retryPending = false
    /** How often playback went back to buffering after its first frame (PlayerEventListener2). */
    @JvmField var rebufferCount = 0

    // What the failure explanation reads.
    @JvmField val messageLog = ArrayList<String>()
    @JvmField val attemptedStreams = ArrayList<PlaybackAttempt>()
    @JvmField val failedLinks = attemptedStreams
    /** The player state the screens follow (uiEvents). */
    val uiState get() = uiEvents
    /** The links tried for the current channel; null when none has been tried yet. */
    val triedModes: List<PlaybackAttempt>? get() = attemptedStreams.ifEmpty { null }
    // What the diagnosis reads (MainStateHandler hands them to ChannelReport): transientFailed a link refused,
    // networkFailed a link broken or off air, allTried a link that opened with no picture.
    @JvmField var allTried = false
    @JvmField var transientFailed = false
    @JvmField var networkFailed = false

    private val watchdog = app.player.PlaybackRunnable(4, this)
    private var watching = false

    /** Measures each stream's frame rate for the display mode switch (the "afr" setting). */
    private val frameRateDetector = FrameRateDetector { rate -> handler.post(ScheduledUpdate(this, rate as Float, 0)); Unit }

    init {
        retryLoader = frameRateDetector
        playbackStats.enabled = AppSettings.settings().isNightMode()
    }

    /** Tunes [channel] of [account]: loads its streams from [dao], then plays the best one. */
    fun play(channel: ChannelRecord, account: Account, dao: ChannelDao) {
        stopPlayer()
        requestGeneration++
        currentChannel = channel
        currentAccount = account
        playlistSource = ProfileStore.get().forAccount(account)
        alternatives = buildAlternatives(account)
        variantIndex = 0
        sourceList = null
        messageLog.clear()
        attemptedStreams.clear()
        allTried = false
        transientFailed = false
        networkFailed = false
        freezeGaveUp = false
        recoveryCount = 0
        retryCount = 0
        rebufferCount = 0
        errorWindow.reset()
        uiEvents.value = StartingState(channel, "")
        handler.post(DeferredTask(this, requestGeneration, channel, dao, account))
    }

    fun playAttempt(attempt: PlaybackAttempt) = startPlayback(attempt)
    fun startAttempt(attempt: PlaybackAttempt) = startPlayback(attempt)

    /** Plays [attempt] of the current channel with the current client profile. */
    fun startPlayback(attempt: PlaybackAttempt) {
        val channel = currentChannel ?: return
        val account = currentAccount ?: return
        handler.removeCallbacksAndMessages(handlerToken)
        val option = currentOption()
        val mode = modeByStream[attempt.variant.id] ?: SplitMode.WHOLE
        val url = streamUrl(attempt, account, option)
        val request = StreamRequest(url, option.userAgent ?: account.userAgent?.ifBlank { null } ?: DEFAULT_USER_AGENT, option.headers, mode)
        currentRequest = request
        playMode = mode
        // Each link once: the same link again (a retry, another client profile) is no other link tried.
        if (attempt !in attemptedStreams) attemptedStreams.add(attempt)
        firstFrameShown = false
        linkSaved = false
        loadingNewSource = false
        rebuffering = false
        retryPending = false
        startedAt = SystemClock.elapsedRealtime()
        playedMs = 0L
        lastPlayTime = 0L
        stalledSince = 0L
        lastPositionMs = -1L
        seekCount = 0
        stallCount = 0L
        baseCount = byteCounter.get()
        baseFrames = sessionSeq.get()
        bufferStats.reset()
        frameRateDetector.sampleCount = 0
        frameRateDetector.lastTimestampUs = -1
        frameRateDetector.detected = false
        if (uiEvents.value !is StartingState && uiEvents.value !is ReconnectingState) {
            uiEvents.value = StartingState(channel, describeVariant(attempt.variant))
        }
        Log.i(TAG, "${channel.name}: trying ${describeVariant(attempt.variant)} on server ${attempt.serverIndex} (profile $variantIndex ${option.label})")
        val exo = player ?: buildPlayer().also { player = it }
        val httpFactory = OkHttpDataSource.Factory(Services.tertiaryLazy.value)
            .setUserAgent(request.userAgent)
            .setTransferListener(TransferStatsListener(0, this))
        @Suppress("UNCHECKED_CAST")
        httpFactory.setDefaultRequestProperties(request.headers as Map<String, String>)
        val mediaSource = DefaultMediaSourceFactory(httpFactory, DefaultExtractorsFactory())
            .setLoadErrorHandlingPolicy(LoadRetryPolicy.DEFAULT_POLICY)
            .createMediaSource(MediaItem.fromUri(url))
        exo.setMediaSource(mediaSource)
        exo.prepare()
        exo.play()
        if (!watching) {
            watching = true
            handler.postDelayed(watchdog, 1000L)
        }
    }

    private fun buildPlayer(): ExoPlayer {
        val exo = ExoPlayer.Builder(activity).build()
        exo.addListener(PlayerEventListener2(this))
        exo.addAnalyticsListener(DecoderListener(this))
        exo.setVideoFrameMetadataListener(FrameMetadataListener(this))
        exo.setVideoSurfaceView(surface)
        // Subtitles as the setting has them (Settings › Movies & Series), as VodPlayer does at its start.
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !AppSettings.settings().prefs.getBoolean("subs", false)).build()
        // Night audio works on the player's audio session (as VodPlayer does).
        playbackStats.setStrength(exo.audioSessionId)
        return exo
    }

    /** The stream's URL: the playlist's own for M3U streams, else the Xtream live path. */
    fun streamUrl(attempt: PlaybackAttempt, account: Account, option: ClientProfile): String {
        playlistUrls[attempt.variant.id]?.let { return it }
        return attempt.server.trimEnd('/') + "/live/" + account.username + "/" + account.password + "/" + attempt.variant.id + "." + option.format
    }

    /** The client profile in use (user agent and stream format). */
    fun currentOption(): ClientProfile {
        if (alternatives.isEmpty()) alternatives = currentAccount?.let { buildAlternatives(it) } ?: return ClientProfile(DEFAULT_USER_AGENT, "ts", "ts", emptyMap<String, String>(), 0)
        return alternatives[variantIndex.coerceIn(0, alternatives.size - 1)]
    }

    fun describeLink(link: ChannelItem) = describeVariant(link)

    /** A variant as the logs and menus name it, e.g. "FHD (backup)". */
    fun describeVariant(item: ChannelItem): String {
        val label = item.display?.ifBlank { null } ?: "stream ${item.id}"
        return if (item.backup) "$label (backup)" else label
    }

    /** The link playing: its 1-based place among the channel's links, their count and its name; null when none. */
    fun linkInfo(): Triple<Int, Int, String>? {
        val selector = sourceList ?: return null
        val attempt = selector.currentSelection() ?: return null
        return Triple(selector.variants.indexOf(attempt.variant) + 1, selector.variants.size, describeVariant(attempt.variant))
    }

    /** Runs [action] after [delayMs] unless a newer channel request came in meanwhile. */
    fun scheduleAt(delayMs: Long, generation: Int, action: Function0<*>) {
        handler.postAtTime(ActionRunnable(generation, this, action), handlerToken, SystemClock.uptimeMillis() + delayMs)
    }

    fun reportError(kind: ErrorKind, message: String) = onError(kind, message)

    /**
     * An attempt failed: retry it, move to the next server or variant, or give up with an
     * explanation when nothing is left.
     */
    fun onError(kind: ErrorKind, message: String) {
        val channel = currentChannel ?: return
        val selector = sourceList ?: return
        val current = selector.currentSelection() ?: return
        val line = "${describeVariant(current.variant)} on server ${current.serverIndex + 1}: $message"
        Log.w(TAG, "${channel.name}: $line ($kind)")
        messageLog.add(line)
        lastError = message
        errorWindow.count++
        if (kind == ErrorKind.NETWORK) {
            networkDown = true
            stopPlayer()
            uiEvents.value = WaitingForNetworkState(channel)
            return
        }
        when {
            kind == ErrorKind.REFUSED -> transientFailed = true
            !firstFrameShown && byteCounter.get() > baseCount -> allTried = true
            kind == ErrorKind.STREAM || kind == ErrorKind.SERVER -> networkFailed = true
        }
        var next: PlaybackAttempt? = selector.onEvent(kind)
        if (next == current) {
            retryCount++
            if (retryCount > MAX_RETRIES) {
                // The same link keeps failing: count it as a failed server.
                retryCount = 0
                next = selector.onEvent(ErrorKind.SERVER)
            }
        } else {
            retryCount = 0
        }
        if (next == null && variantIndex + 1 < alternatives.size && !m3uSource) {
            // Every link failed with this client profile: start over with the next one.
            variantIndex++
            selector.reset()
            next = selector.currentSelection()
            Log.i(TAG, "${channel.name}: trying the links again with profile ${currentOption().label}")
        }
        if (next == null || errorWindow.count > MAX_ERRORS) {
            stopPlayer()
            val tried = attemptedStreams.distinct().size
            uiEvents.value = ChannelFailed(channel, "Couldn't play this channel: $message" + if (tried > 1) " (tried $tried links)" else "")
            return
        }
        val delayMs = if (backOff) 1500L else 300L
        uiEvents.value = StartingState(channel, message)
        retryPending = true
        scheduleAt(delayMs, requestGeneration, ActionRunner(this, next, 0))
    }

    /** Signs in again ([signIn]) and replays [attempt] of [channel]; without sign-in it just replays. */
    fun reauthenticate(attempt: PlaybackAttempt, channel: ChannelRecord, signIn: Boolean) {
        if (channel != currentChannel) return
        val client = playlistSource
        if (!signIn || client == null) {
            startPlayback(attempt)
            return
        }
        reconnectCount++
        val generation = requestGeneration
        signInJob = scope.launch { ReloginCoroutine(generation).relogin(this@LivePlayer, client, attempt) }
    }

    /** Starts the current channel again from its best link. */
    fun restart() {
        val selector = sourceList ?: return
        val channel = currentChannel ?: return
        selector.reset()
        variantIndex = 0
        retryCount = 0
        recoveryCount = 0
        freezeGaveUp = false
        errorWindow.reset()
        val attempt = selector.currentSelection() ?: return
        uiEvents.value = StartingState(channel, "Restarting…")
        startPlayback(attempt)
    }

    /** The figures of the stream info overlay; null when nothing plays. */
    fun currentStreamInfo(): StreamInfo? {
        val exo = player ?: return null
        val selector = sourceList ?: return null
        val attempt = selector.currentSelection() ?: return null
        val video = exo.videoFormat
        val audio = exo.audioFormat
        val videoText = video?.let { "${formatByStream[attempt.variant.id] ?: it.sampleMimeType ?: "?"} ${it.width}x${it.height}" } ?: (formatByStream[attempt.variant.id] ?: "–")
        val audioText = audio?.let { "${it.sampleMimeType ?: "?"} ${it.channelCount}ch" } ?: "–"
        val playingMs = if (playedMs > 0) SystemClock.elapsedRealtime() - playedMs else 0L
        val kbps = if (playingMs > 0) (byteCounter.get() - baseCount) * 8 / playingMs else 0L
        val bufferMs = (exo.bufferedPosition - exo.currentPosition).coerceAtLeast(0L)
        return StreamInfo(
            describeVariant(attempt.variant), selector.variants.size,
            attempt.server, attempt.serverIndex, selector.labels.size,
            videoText, audioText, kbps, bufferMs, stallCount.toInt(), lastBytes,
            decoderName, "${sessionSeq.get() - baseFrames} shown"
        )
    }

    /**
     * A setting changed ([key]): subtitles and night audio apply at once; buffering and decoder restart the stream.
     * The watchdog reads the buffer mode at each check; only RendererFactory, out of the build, applies the decoder order.
     */
    fun onSettingsChanged(key: Any?) {
        val prefs = AppSettings.settings().prefs
        when (key) {
            "subs" -> player?.let {
                it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !prefs.getBoolean("subs", false)).build()
            }
            "night_mode" -> {
                playbackStats.enabled = AppSettings.settings().isNightMode()
                playbackStats.apply()
            }
            "buffer_mode", "hw_decoder_first" -> if (firstFrameShown) restart()
        }
    }

    /** Holds the channel where it is (the stream stays open). */
    fun pause() {
        val channel = currentChannel ?: return
        val exo = player ?: return
        exo.pause()
        uiEvents.value = PausedState(channel)
    }

    /** Carries on after [pause]; a stream that stopped meanwhile is started again. */
    fun resume() {
        val channel = currentChannel ?: return
        val exo = player ?: return
        if (exo.playbackState == Player.STATE_IDLE || exo.playbackState == Player.STATE_ENDED) {
            restart()
            return
        }
        exo.play()
        uiEvents.value = if (firstFrameShown) Playing(channel) else StartingState(channel, "")
    }

    /** Stops playing and forgets the channel. */
    fun stop() {
        requestGeneration++
        signInJob?.cancel()
        stopPlayer()
        currentChannel = null
        sourceList = null
        uiEvents.value = Idle.instance
    }

    /** Stops and frees the player; a later [play] builds a new one. */
    fun release() {
        stop()
        player?.release()
        player = null
        playbackStats.release()
    }

    private fun stopPlayer() {
        handler.removeCallbacksAndMessages(handlerToken)
        handler.removeCallbacks(watchdog)
        watching = false
        player?.stop()
    }

    /** Whether the player is playing (for callers that only ask that). */
    fun isPlaying(): Boolean = player?.let { it.isPlaying && it.playbackState == Player.STATE_READY } ?: false
}
