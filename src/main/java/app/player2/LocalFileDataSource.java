/*
 * Reads a local file as a media data source, including a file that is still growing. open records
 * the spec's URI, opens the file read-only at the requested position and returns -1 as the length.
 * read returns bytes as they arrive, polling while stallCheck says more may come. close releases
 * the file and reports the end of the transfer once. Checked exceptions thrown inside these
 * overrides are rethrown unchanged through sneakyThrow.
 */
package app.player2;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

import kotlin.jvm.internal.Intrinsics;

public final class LocalFileDataSource extends androidx.media3.datasource.BaseDataSource {

    public final File file;

    public final kotlin.jvm.functions.Function0 stallCheck;

    /**
     * Set once the file is open, so close reports transferEnded only after a successful open, and
     * only once.
     */
    public boolean opened;

    public RandomAccessFile randomAccessFile;

    public Uri uri;

    public LocalFileDataSource(File file, kotlin.jvm.functions.Function0 stallCheck) {
        super(false);
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.stallCheck = stallCheck;
    }

    @Override
    public final long open(androidx.media3.datasource.DataSpec dataSpec) throws FileNotFoundException {
        try {
            Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
            this.uri = dataSpec.uri;
            transferInitializing(dataSpec);
            RandomAccessFile raf = new RandomAccessFile(this.file, "r");
            // Seeking past the end does not fail; reads from there find no data until the file
            // grows.
            raf.seek(dataSpec.position);
            this.randomAccessFile = raf;
            this.opened = true;
            transferStarted(dataSpec);
            return -1L;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final void close() throws IOException {
        try {
            RandomAccessFile raf = this.randomAccessFile;
            if (raf != null) {
                raf.close();
            }
        } finally {
            // The finally block runs even if closing the file throws, so the handle is always
            // dropped and the end is still reported.
            this.randomAccessFile = null;
            if (this.opened) {
                this.opened = false;
                transferEnded();
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws InterruptedIOException {
        try {
            Intrinsics.checkNotNullParameter(buffer, "buffer");
            // A zero-length read returns 0 without touching the file.
            if (length == 0) {
                return 0;
            }
            RandomAccessFile raf = this.randomAccessFile;
            if (raf != null) {
                // While the file is still being written, wait for more data instead of reporting the end.
                while (true) {
                    int n = raf.read(buffer, offset, length);
                    if (n > 0) {
                        bytesTransferred(n);
                        return n;
                    }
                    // When stallCheck returns false the file counts as complete, but one more read
                    // picks up bytes written between the first read and the check; only if that
                    // also finds nothing is -1 returned.
                    if (!(Boolean) this.stallCheck.invoke()) {
                        int n2 = raf.read(buffer, offset, length);
                        if (n2 > 0) {
                            bytesTransferred(n2);
                            return n2;
                        }
                        return -1;
                    }
                    try {
                        // Polls every 40 ms while stallCheck stays true. An interrupt restores the
                        // thread's flag and aborts the read with InterruptedIOException.
                        Thread.sleep(40L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }
            }
            // A read before open, or after close, reports end of input.
            return -1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /* Rethrows checked exceptions that the overridden signatures do not declare. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
