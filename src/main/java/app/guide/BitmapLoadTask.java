/*
 * One decode step, created with the download outcome as useBitmap. It decodes the file scaled to
 * width by height through LogoCache.decode, then passes the bitmap, or null, to the cache's
 * deliver under url and key.
 */
package app.guide;

import android.graphics.Bitmap;

import java.io.File;

/** Decodes the downloaded file (only if the download succeeded) and hands the bitmap to the cache. */
public final class BitmapLoadTask implements kotlin.jvm.functions.Function0 {
    public final LogoCache cache;
    public final String url;
    public final String key;
    public final boolean useBitmap;
    public final File file;
    public final int width;
    public final int height;

    @Override
    public final Object invoke() {
        // With useBitmap false the file is never read, so a missing or partial file cannot reach
        // the decoder.
        Bitmap decodeScaled = this.useBitmap ? LogoCache.decode(this.file, this.width, this.height) : null;
        // deliver runs on every path, so the cache hears back for both successful and failed
        // downloads.
        this.cache.deliver(this.url, this.key, decodeScaled);
        return kotlin.Unit.INSTANCE;
    }

    public BitmapLoadTask(LogoCache logoCache, String url, String key, boolean z, File file, int width, int height) {
        this.cache = logoCache;
        this.url = url;
        this.key = key;
        this.useBitmap = z;
        this.file = file;
        this.width = width;
        this.height = height;
    }


}
