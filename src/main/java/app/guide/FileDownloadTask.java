/*
 * Runnable that makes sure one URL's image is in its file, then reports the outcome. If the file
 * already exists with nonzero length, the network is skipped. Otherwise an OkHttp request is
 * built, a successful body of at most 3,000,000 bytes is written to a .tmp file, and that file is
 * renamed into place. On success the URL is removed from the cache's missingKeys. On every path it
 * leaves pendingDownloads, and each listener is told whether the file is present. compareTo orders
 * tasks by higher priority first, then newer timestamp.
 */
package app.guide;

import app.net.Services;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads one image to its file unless it is already there, then notifies
 * the listeners. Orders higher priority first, then the newer timestamp.
 */
public final class FileDownloadTask implements Runnable, Comparable {
    /**
     * Compared in reverse by compareTo, so larger values sort first.
     */
    public int priority;
    public long timestamp;
    public final File file;
    /**
     * Callbacks that take a Boolean. run copies this list under the pendingDownloads lock and
     * calls each one exactly once.
     */
    public final ArrayList listeners;
    public final LogoCache cache;
    public final String url;

    @Override
    public final int compareTo(Object obj) {
        FileDownloadTask fileDownloadTask = (FileDownloadTask) obj;
        int i = this.priority;
        int i2 = fileDownloadTask.priority;
        if (i != i2) {
            // The arguments are swapped to put a higher priority first. For this priority 5
            // against 2, compare(2, 5) gives -1, so this task sorts earlier.
            return kotlin.jvm.internal.Intrinsics.compare(i2, i);
        }
        // Ties use the same swap on timestamp: 200 sorts before 100.
        return kotlin.jvm.internal.Intrinsics.compare(fileDownloadTask.timestamp, this.timestamp);
    }

    @Override
    public final void run() {
        boolean exists;
        File file = this.file;
        // A zero-length file counts as missing, so an empty leftover is downloaded again.
        if (!file.exists() || file.length() <= 0) {
            boolean renamed = false;
            okhttp3.Request request = null;
            try {
                // A malformed URL makes the builder throw IllegalArgumentException. request then
                // stays null, nothing is fetched, and false is reported.
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(this.url);
                request = builder.build();
            } catch (IllegalArgumentException e) {
                // Malformed URL: nothing to download.
            }
            if (request != null) {
                try {
                    okhttp3.OkHttpClient client = Services.primaryValue();
                    okhttp3.Response response = client.newCall(request).execute();
                    try {
                        okhttp3.ResponseBody body = response.body();
                        // Only successful responses of at most 3 MB are stored.
                        if (response.isSuccessful() && body.contentLength() <= 3000000L) {
                            // The body is written to a sibling .tmp file and only renamed into
                            // place once the copy is complete, so the target file receives whole
                            // downloads.
                            File tmp = new File(file.getPath() + ".tmp");
                            FileOutputStream stream = new FileOutputStream(tmp);
                            try {
                                copyLimited(body.byteStream(), stream, 3000000L);
                            } catch (Throwable t) {
                                // closeFinally closes the stream while keeping t as the primary
                                // exception. The rethrow then reaches the response handler and,
                                // for an IOException, the outer catch.
                                kotlin.io.CloseableKt.closeFinally(stream, t);
                                throw t;
                            }
                            stream.close();
                            // renameTo returns false when the move fails, and that is reported to
                            // the listeners as not present.
                            renamed = tmp.renameTo(file);
                        }
                    } catch (Throwable t) {
                        kotlin.io.CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                } catch (IOException e) {
                    // Network errors and over-limit bodies both end here, and both are reported as
                    // false.
                    renamed = false;
                }
            }
            exists = renamed;
        } else {
            exists = true;
        }
        if (exists) {
            LogoCache logoCache = this.cache;
            // Only a file that is present clears the missing mark, so a failed URL stays marked.
            logoCache.missingKeys.remove(this.url);
        }
        LogoCache logoCache2 = this.cache;
        ArrayList<kotlin.jvm.functions.Function1> listeners;
        // Removing the URL and copying the listeners happen under one lock. The callbacks then run
        // outside it, so none of them holds pendingDownloads.
        synchronized (logoCache2.pendingDownloads) {
            logoCache2.pendingDownloads.remove(this.url);
            listeners = new ArrayList(this.listeners);
        }
        for (kotlin.jvm.functions.Function1 function1 : listeners) {
            function1.invoke(Boolean.valueOf(exists));
        }
    }

    // Copies in to out, failing once more than limit bytes came: a body without a length header is held to the
    // same limit.
    private static void copyLimited(java.io.InputStream in, FileOutputStream out, long limit) throws IOException {
        // Reads 8192 bytes at a time and checks the running total before each write. With a limit
        // of 3,000,000, a chunk that brings the total to 3,000,001 throws before it is written.
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (total > limit) {
                throw new IOException("over " + limit + " bytes");
            }
            out.write(buffer, 0, n);
        }
    }

    public FileDownloadTask(LogoCache cache, String url, File file, int priority, long timestamp) {
        this.cache = cache;
        this.url = url;
        this.file = file;
        this.priority = priority;
        this.timestamp = timestamp;
        this.listeners = new ArrayList();
    }
}
