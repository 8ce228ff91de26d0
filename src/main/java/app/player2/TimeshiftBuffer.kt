package app.player2

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.screens.PlayerOverlay
import app.screens.PlayerPanel
import app.guide.MainActivityHandler
import app.guide.VideoSizeCallback
import com.jaltavio.app.ui.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import okhttp3.OkHttpClient
import okhttp3.Request
import android.net.Uri
import android.view.SurfaceView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

/**
 * Records the live channel to a file so playback can be paused and resumed from it.
 * Any error stops the recording.
 */
class TimeshiftBuffer(
    val activity: MainActivity,
    @JvmField val cacheDir: File,
    @JvmField val scope: CoroutineScope
) {
    /** OFF when there is no buffer, PLAYING while the buffered stream is on screen. */
    enum class RecordState {
        OFF,
        PAUSED,
        PLAYING
    }

    @Volatile
    @JvmField
    var state: RecordState = RecordState.OFF

    var playerPanel: PlayerPanel? = null
    var overlay: PlayerOverlay? = null
    @JvmField
    var request: StreamRequest? = null
    @JvmField
    var bufferFile: File? = null
    @JvmField
    var pausePosition: Long = 0L

    /** Told "full", "caught-up", "error" or "unsupported" about the paused stream. */
    @JvmField
    var provider: MainActivityHandler? = null

    /** Gets the video size of the paused stream. */
    @JvmField
    var session: VideoSizeCallback? = null

    /** Bytes written to the buffer file so far. */
    @Volatile
    @JvmField
    var offset: Long = 0L

    @Volatile
    @JvmField
    var recording = false

    /** Set once the buffer reaches its limit and recording stops. */
    @Volatile
    @JvmField
    var bufferFull = false
    @JvmField
    var timeshiftJob: Job? = null

    /** The recording the pause started (RecordStreamCoroutine), and the request it records. */
    @JvmField
    var job: Job? = null
    @JvmField
    var currentRequest: StreamRequest? = null

    /** Bytes written to the buffer file so far, as the pause reads them (recordStream counts them in offset). */
    @Volatile
    @JvmField
    var bufferedBytes: Long = 0L
    var timeshiftPlayer: ExoPlayer? = null

    private val lazyHttpClient: Lazy<OkHttpClient> = lazy { OkHttpClient() }
    private val handler = Handler(Looper.getMainLooper())

    /** True when there is a channel the viewer can pause and return to. */
    fun isEnabled() = state != RecordState.OFF

    /** True while the buffered pause is on screen and playing. */
    fun isPlaying() = state == RecordState.PLAYING && timeshiftPlayer?.playWhenReady == true

    /**
     * Appends the stream to [file] until [limit] bytes are written or recording stops.
     * A finished request is reopened; failed requests are retried up to five times.
     */
    internal suspend fun recordStream(
        request: StreamRequest,
        file: File,
        limit: Long
    ) {
        var failures = 0
        // Counting starts from the bytes the pause left in the file; the pause puts its own moment in offset.
        offset = bufferedBytes
        try {
            // Append mode keeps any bytes already in the file.
            FileOutputStream(file, true).use { out ->
                val buf = ByteArray(64 * 1024)
                // The outer loop reopens the request after the server ends it or after a retryable
                // error. It stops once recording is cleared or the scope is cancelled.
                while (recording && scope.isActive) {
                    try {
                        lazyHttpClient.value.newCall(
                            Request.Builder().url(request.url).header("User-Agent", request.userAgent ?: "JaltaVio/0.1 (Linux;Android) ExoPlayerLib")
                                .apply { (request.headers as Map<*, *>).forEach { (k, v) -> header(k.toString(), v.toString()) } }
                                .build()
                        ).execute().use { conn ->
                            if (!conn.isSuccessful) throw IOException("HTTP ${conn.code}")
                            val input = conn.body!!.byteStream()
                            while (recording) {
                                val n = input.read(buf)
                                // End of stream leaves the inner loop, so the outer loop requests
                                // the stream again.
                                if (n < 0) break
                                // An MPEG-TS stream starts with the 0x47 sync byte; anything else can't be kept.
                                if (offset == 0L && n > 0 && buf[0] != 0x47.toByte()) {
                                    Log.w("Timeshift", "not an MPEG-TS stream: can't keep it")
                                    recording = false
                                    // clear() releases the player and the file, so it is posted to
                                    // the main thread.
                                    handler.post { clear() }
                                    break
                                }
                                out.write(buf, 0, n)
                                offset += n
                                bufferedBytes = offset
                                // A good read resets the count, so only failures in a row end
                                // recording.
                                failures = 0
                                // Stop fetching once the buffer reaches its limit.
                                if (offset >= limit) {
                                    bufferFull = true
                                    recording = false
                                    Log.i("Timeshift", "pause buffer full (${offset / 1_000_000} MB)")
                                }
                            }
                        }
                    } catch (e: IOException) {
                        // An error after recording was cleared ends the loop instead of retrying.
                        if (!recording) break
                        // The sixth failure in a row gives up. Earlier failures wait 1.5 s and
                        // retry.
                        if (++failures > 5) {
                            Log.w("Timeshift", "stream lost while paused: ${e.message}")
                            break
                        }
                        delay(1_500L)
                    }
                }
            }
        } finally {
            // This runs on every exit, including cancellation and errors, so recording never stays
            // true after the loop ends.
            recording = false
        }
    }

    /** Stop recording and drop the buffer. Safe to call when off. */
    fun clear() {
        // There is nothing to release when off with no file.
        if (state == RecordState.OFF && bufferFile == null) return
        // Clearing the flag first lets the read loop stop at its next check.
        recording = false
        timeshiftJob?.cancel()
        timeshiftJob = null
        job?.cancel()
        job = null
        currentRequest = null
        timeshiftPlayer?.release()
        timeshiftPlayer = null
        bufferFile?.delete()
        bufferFile = null
        request = null
        state = RecordState.OFF
        Log.i("Timeshift", "pause buffer cleared")
    }

    /**
     * Plays the buffer file on [surface] from where the viewer paused, while the recorder keeps
     * appending to it; [provider] hears when it catches up with the recording or fails.
     */
    fun resume(surface: SurfaceView) {
        val file = bufferFile ?: return
        val exo = timeshiftPlayer ?: ExoPlayer.Builder(activity).build().also {
            it.addListener(TimeshiftListener(this))
            it.setVideoSurfaceView(surface)
            val source = ProgressiveMediaSource.Factory { LocalFileDataSource(file) { recording } }
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(file)))
            it.setMediaSource(source)
            it.prepare()
            timeshiftPlayer = it
        }
        exo.play()
        state = RecordState.PLAYING
    }

    /** Pauses the buffered stream again; the recorder keeps recording. */
    fun pause() {
        timeshiftPlayer?.pause()
        state = RecordState.PAUSED
    }
}
