package app.guide;

import java.io.File;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Called with the download result; queues decoding of the file on the
 * cache's disk executor.
 */
public final class PosterLoadAction implements Function1 {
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
    public final Object invoke(Object obj) {
        boolean z = ((Boolean) obj).booleanValue();
        LogoCache logoCache = this.cache;
        // Decoding is queued on the disk executor even for a failed download, so the cache always
        // gets a delivery for this url and key.
        logoCache.diskExecutor.execute(new DecodeTask(logoCache, 2, new BitmapLoadTask(logoCache, this.url, this.key, z, this.file, this.width, this.height)));
        return Unit.INSTANCE;
    }

    /**
     * The cache file name of an image url: its SHA-256 in hex, so every url gets its own name
     * that is safe in a file system.
     */
    public static String key(String url) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(url.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return name.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
