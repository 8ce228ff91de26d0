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
    public int priority;
    public long timestamp;
    public final File file;
    public final ArrayList listeners;
    public final LogoCache cache;
    public final String url;

    /**
     * Higher priority sorts first (5 before 1), then the larger timestamp. priority and timestamp
     * are not final, so change them only while the task is outside any ordered collection.
     */
    @Override
    public final int compareTo(Object obj) {
        FileDownloadTask fileDownloadTask = (FileDownloadTask) obj;
        int i = this.priority;
        int i2 = fileDownloadTask.priority;
        if (i != i2) {
            return r3.h.f(i2, i);
        }
        return r3.h.g(fileDownloadTask.timestamp, this.timestamp);
    }

    @Override
    public final void run() {
        boolean exists;
        File file = this.file;
        // An existing non-empty file counts as present; a zero-length one is fetched again.
        if (!file.exists() || file.length() <= 0) {
            boolean renamed = false;
            d0.m_2 request = null;
            try {
                f4.a0_2 builder = new f4.a0_2();
                builder.g(this.url);
                request = new d0.m_2(builder);
            } catch (IllegalArgumentException e) {
                // Malformed URL: nothing to download.
            }
            // A malformed URL leaves request null, which reports false to the listeners.
            if (request != null) {
                try {
                    f4.y_2 client = (f4.y_2) Services.client.a();
                    f4.e0_2 response = new j4.p_2(client, request).e();
                    try {
                        f4.g0_2 body = response.n;
                        // Only successful responses of at most 3 MB are stored.
                        if (response.w && body.g() <= 3000000L) {
                            // Writing to the name plus .tmp and then renaming means the target
                            // never holds a partial download. A failed rename also reports false.
                            File tmp = new File(file.getPath() + ".tmp");
                            FileOutputStream stream = new FileOutputStream(tmp);
                            try {
                                p.h.k(body.a(), stream, 8192);
                            } catch (Throwable t) {
                                q4.g_2.g(stream, t);
                                throw t;
                            }
                            stream.close();
                            renamed = tmp.renameTo(file);
                        }
                    } catch (Throwable t) {
                        q4.g_2.g(response, t);
                        throw t;
                    }
                    response.close();
                } catch (IOException e) {
                    // An IOException anywhere in the request or the copy reports false.
                    renamed = false;
                }
            }
            exists = renamed;
        } else {
            exists = true;
        }
        if (exists) {
            LogoCache logoCache = this.cache;
            logoCache.missingKeys.add(this.url);
        }
        LogoCache logoCache2 = this.cache;
        ArrayList<q3.l_2> listeners;
        // The url is removed from pendingDownloads and the listeners are copied under the same
        // lock. The loop below iterates that local copy, which cannot change during the calls.
        synchronized (logoCache2.pendingDownloads) {
            logoCache2.pendingDownloads.remove(this.url);
            listeners = new ArrayList(this.listeners);
        }
        // Each listener gets the same result, which is true only if the file is present.
        for (q3.l_2 function1 : listeners) {
            function1.a(Boolean.valueOf(exists));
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
