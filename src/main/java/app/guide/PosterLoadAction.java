package app.guide;

import java.io.File;

/**
 * Called with the download result; queues decoding of the file on the
 * cache's disk executor.
 */
public final class PosterLoadAction implements q3.l_2 {
    public final LogoCache cache;
    public final String url;
    public final String key;
    public final File file;
    public final int width;
    public final int height;

    /**
     * The argument is the download result as a Boolean, and a null would throw when unboxed.
     */
    @Override
    public final Object a(Object obj) {
        boolean z = ((Boolean) obj).booleanValue();
        LogoCache logoCache = this.cache;
        // Decoding is queued on the disk executor even for a failed download, so the cache always
        // gets a delivery for this url and key.
        logoCache.diskExecutor.execute(new DecodeTask(logoCache, 2, new BitmapLoadTask(logoCache, this.url, this.key, z, this.file, this.width, this.height)));
        return e3.g_2.a;
    }

    public PosterLoadAction(LogoCache logoCache, String url, String key, File file, int width, int height) {
        this.cache = logoCache;
        this.url = url;
        this.key = key;
        this.file = file;
        this.width = width;
        this.height = height;
    }


}
