/*
 * Serves a logo bitmap from a cached file when it can, and otherwise schedules a download. The
 * constructor stores the file, cache, target size, key, url and expiry, and invoke reads them
 * later. If the file exists and decodes, invoke refreshes the file's modification time, removes
 * the key from the cache's missingKeys and hands the bitmap to deliver. If the file is missing or
 * will not decode, invoke enqueues a download that carries a PosterLoadAction built from the same
 * values.
 */
package app.guide;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BitmapLoader implements Function0 {
    public final File file;
    public final LogoCache cache;
    public final int width;
    public final int height;
    public final String key;
    public final String url;
    public final long expiry;

    public BitmapLoader(File file, LogoCache logoCache, int width, int height, String key, String url, long expiry) {
        this.file = file;
        this.cache = logoCache;
        this.width = width;
        this.height = height;
        this.key = key;
        this.url = url;
        this.expiry = expiry;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        File file = this.file;
        boolean exists = file.exists();
        LogoCache logoCache = this.cache;
        int width = this.width;
        int height = this.height;
        String key = this.key;
        String url = this.url;
        if (exists) {
            Bitmap bitmap = LogoCache.decode(file, width, height);
            ConcurrentHashMap.KeySetView keys = logoCache.missingKeys;
            // On a good decode, the file is stamped with the current time and its key is taken out
            // of missingKeys. The bitmap is delivered without any download.
            if (bitmap != null) {
                file.setLastModified(System.currentTimeMillis());
                keys.remove(key);
                logoCache.deliver(url, key, bitmap);
                return Unit.INSTANCE;
            }
            // A file that exists but will not decode is deleted here, and its key is still taken
            // out of missingKeys before control falls through to the download.
            file.delete();
            keys.remove(key);
        }
        // Two cases reach this line: no file on disk, or an unreadable file that was just deleted.
        PosterLoadAction posterLoadAction = new PosterLoadAction(logoCache, url, key, file, width, height);
        logoCache.enqueueDownload(key, file, 2, this.expiry, posterLoadAction);
        return Unit.INSTANCE;
    }
}
