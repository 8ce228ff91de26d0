package app.guide

import android.app.ActivityManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper

import com.jaltavio.app.ui.MainActivity
import app.guide.PosterLoadAction

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Channel logos: decoded from a disk cache ("logos" under the app cache) into a
 * bounded memory cache, with missing files downloaded on their own pool. Disk
 * work and downloads run on separate priority-ordered executors. URLs whose
 * logo could not be decoded are skipped for the rest of the session. */
class LogoCache(activity: MainActivity) {
    val mainHandler = Handler(Looper.getMainLooper())
    val cacheDir = File(activity.cacheDir, "logos").apply { mkdirs() }
    val requestCounter = AtomicLong()
    /**
     * Tasks wait in an unbounded priority queue, so they must be Comparable. Pools never grow past
     * the core size, and idle threads exit after 30 s.
     */
    @JvmField
    val diskExecutor = ThreadPoolExecutor(
        2, 2, 30L, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>(),
    ).apply { allowCoreThreadTimeOut(true) }
    val networkExecutor = ThreadPoolExecutor(
        6, 6, 30L, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>(),
    ).apply { allowCoreThreadTimeOut(true) }
    @JvmField
    val pendingDownloads = HashMap<String, FileDownloadTask>()
    @JvmField
    val failedKeys = ConcurrentHashMap.newKeySet<String>()

    // An eighth of the app's memory class, at most 24 MB.
    val hardCache = BitmapCache(
        minOf((activity.getSystemService("activity") as ActivityManager).memoryClass * 1048576 / 8, 25165824),
    )
    @JvmField
    val missingKeys = ConcurrentHashMap.newKeySet<String>()
    /** The memory cache under the name Java readers use. */
    @JvmField val memoryCache: BitmapCache = hardCache
    val pendingCallbacks = HashMap<String, MutableList<(Bitmap?) -> Any?>>()

    init {
        // The sweep is queued with priority 1, the value prefetches use; loads use 2.
        diskExecutor.execute(LogoTask(this, 1) { sweepStaleLogos(this@LogoCache) })
    }

    companion object {
        /** Decodes [file] scaled down to fit [width] x [height]; null if it can't be read. */
        @JvmStatic
        fun decode(file: File, width: Int, height: Int): Bitmap? {
            try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.path, bounds)
                // A file that can't be read leaves outWidth at or below 0, which returns null.
                if (bounds.outWidth > 0) {
                    var sampleSize = 1
                    while (true) {
                        val next = sampleSize * 2
                        // The sample size doubles while the halved image still covers the target
                        // in both dimensions. Example: 1000x800 to 200x200 stops at 4, giving
                        // 250x200.
                        if (bounds.outWidth / next < width || bounds.outHeight / next < height) {
                            break
                        }
                        sampleSize = next
                    }
                    val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                    val decoded = BitmapFactory.decodeFile(file.path, options) ?: return null
                    // Capped at 1, so small images are never enlarged. The 250x200 case gives 0.8,
                    // then 200x160.
                    val scale = minOf(width.toFloat() / decoded.width, minOf(height.toFloat() / decoded.height, 1.0f))
                    if (scale < 0.99f) {
                        val scaled = Bitmap.createScaledBitmap(
                            decoded,
                            maxOf(1, (decoded.width * scale).toInt()),
                            maxOf(1, (decoded.height * scale).toInt()),
                            true,
                        )
                        // createScaledBitmap can return the same bitmap; recycling it would break
                        // the result.
                        if (scaled != decoded) {
                            decoded.recycle()
                        }
                        return scaled
                    }
                    return decoded
                }
            } catch (e: Throwable) {
                // Unreadable file: treated as no logo.
            }
            return null
        }
    }

    /** Queues a download of [url] to [file], or raises the priority of one still waiting. */
    fun enqueueDownload(url: String, file: File, priority: Int, order: Long, listener: ((Any?) -> Any?)?) {
        // One task per URL; a repeat request only adds its listener.
        synchronized(pendingDownloads) {
            val existing = pendingDownloads[url]
            if (existing == null) {
                val task = FileDownloadTask(this, url, file, priority, order)
                if (listener != null) {
                    task.listeners.add(listener)
                }
                pendingDownloads[url] = task
                networkExecutor.execute(task)
                return
            }
            if (listener != null) {
                existing.listeners.add(listener)
            }
            // Removal succeeds only while the task still waits. The queue does not reorder an
            // element whose fields change in place, so it is re-inserted after raising them.
            // Priority and sequence only ever rise.
            if (networkExecutor.queue.remove(existing)) {
                existing.priority = maxOf(existing.priority, priority)
                existing.timestamp = maxOf(existing.timestamp, order)
                networkExecutor.execute(existing)
            }
        }
    }

    /** Caches the decoded logo (or marks [url] as missing) and hands it to every waiting callback. */
    fun deliver(key: String, url: String, bitmap: Bitmap?) {
        if (bitmap != null) {
            hardCache.put(key, bitmap)
        } else {
            // Marked missing by URL, not key, so every size of that URL is skipped afterwards.
            missingKeys.add(url)
        }
        val callbacks = synchronized(pendingCallbacks) {
            pendingCallbacks.remove(key)
        } ?: return
        // Callbacks are taken out under the lock but run later on the main thread.
        mainHandler.post { callbacks.forEach { it(bitmap) } }
    }

    /** Hands [callback] the logo for [url] at the given size; memory hits are delivered at once. */
    fun load(url: String?, width: Int, height: Int, callback: (Bitmap?) -> Any?) {
        // Null, blank or missing URLs, and memory hits, call back at once on the caller's thread.
        if (url != null && !url.isBlank() && !missingKeys.contains(url)) {
            // The size is part of the key, so each size of one URL is cached separately.
            val key = "$width×$height|$url"
            val cached = hardCache.get(key) as Bitmap?
            if (cached != null) {
                callback(cached)
                return
            }
            // Only the first request for a key starts a disk load; later ones wait on its result.
            synchronized(pendingCallbacks) {
                val waiting = pendingCallbacks[key]
                if (waiting != null) {
                    waiting.add(callback)
                    return
                }
                pendingCallbacks[key] = arrayListOf(callback)
            }
            val file = File(cacheDir, PosterLoadAction.key(url))
            val order = requestCounter.incrementAndGet()
            diskExecutor.execute(LogoTask(this, 2, BitmapLoader(file, this, width, height, url, key, order)))
            return
        }
        callback(null)
    }

    /** Warms the disk cache for [url] without waiting for a result. */
    fun prefetch(url: String) {
        if (url.isBlank() || url in failedKeys || url in missingKeys) return
        enqueueDownload(
            url, File(cacheDir, PosterLoadAction.key(url)), 1, requestCounter.incrementAndGet(), null,
        )
    }

    /** prefetch under the name the tiles use (TileAdapter). */
    fun preload(url: String) = prefetch(url)
}

/** Deletes logos unused for 30 days (each use touches the file), so the disk cache stays small. */
internal fun sweepStaleLogos(cache: LogoCache) {
    val cutoff = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
    cache.cacheDir.listFiles()?.forEach { if (it.lastModified() < cutoff) it.delete() }
}
